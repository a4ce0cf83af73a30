/*
 * Stand-in for the analytics server, an attribution service that is not rebuilt here. It serves the
 * three calls of api/AnalyticsApi.kt on loopback, keeps what it received, and answers from what the
 * example or a test set. Built for the example and the tests only, never into the SDK.
 */
package stubs

import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import okhttp3.HttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger

class AnalyticsServerStandIn : Dispatcher() {
    class Post(val headers: okhttp3.Headers, val body: String, val parcel: Map<String, Any?>)

    private val server = MockWebServer().apply { dispatcher = this@AnalyticsServerStandIn }
    private val mapAdapter = Moshi.Builder().build()
        .adapter<Map<String, Any?>>(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java))
    private val attributions = mutableMapOf<String, String>()
    private val trackerLocations = mutableMapOf<String, String>()
    private val failures = AtomicInteger()

    /** The user id this server gives the app. */
    val userId = "user-" + System.nanoTime().toString(36)

    /** Engagement posts the server accepted, in order. */
    val posts = CopyOnWriteArrayList<Post>()

    /** Every request, answered or refused. */
    val requests = CopyOnWriteArrayList<RecordedRequest>()

    val url: HttpUrl
        get() = server.url("/")

    fun start() = server.start()

    fun stop() = server.shutdown()

    /** The attribution JSON answered for the user from now on. */
    fun setAttribution(userId: String, json: String) = synchronized(attributions) { attributions[userId] = json }

    /** The Location that the tracker call for the token redirects to. */
    fun setTrackerLocation(token: String, location: String) = synchronized(trackerLocations) { trackerLocations[token] = location }

    /** Refuses the next engagement posts with a server error. */
    fun failNextPosts(count: Int) = failures.set(count)

    val events: List<Map<String, Any?>>
        @Suppress("UNCHECKED_CAST")
        get() = posts.flatMap { it.parcel["events"] as List<Map<String, Any?>> }

    override fun dispatch(request: RecordedRequest): MockResponse {
        requests.add(request)
        val path = request.requestUrl!!.pathSegments
        return when {
            request.method == "POST" && request.path == "/v3/engagement_event" -> {
                if (failures.getAndUpdate { maxOf(it - 1, 0) } > 0) return MockResponse().setResponseCode(503)
                val body = request.body.readUtf8()
                posts.add(Post(request.headers, body, mapAdapter.fromJson(body)!!))
                MockResponse().setBody("""{"userId":"$userId"}""")
            }
            request.method == "GET" && path.size == 5 && path[0] == "apps" && path[4] == "attribution-info" ->
                MockResponse().setBody(synchronized(attributions) { attributions[path[3]] } ?: """{"attributionStatus":"NOT_ATTRIBUTED_YET"}""")
            request.method == "GET" && path.size == 1 -> synchronized(trackerLocations) { trackerLocations[path[0]] }
                ?.let { MockResponse().setResponseCode(302).setHeader("Location", it) }
                ?: MockResponse().setResponseCode(404)
            else -> MockResponse().setResponseCode(404)
        }
    }
}
