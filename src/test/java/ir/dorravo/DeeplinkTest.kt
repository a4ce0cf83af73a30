/*
 * Tests the SDK's deeplink handling. An activity opened with a metrix_token URI must produce a
 * deepLinkReAttribution event and a new attribution request after a restart. An install referrer
 * carrying a base64 deeplink or a tracker token must reach the deeplink listener only once. Each
 * test selects its referrer by its own method name in beforeStart, which runs before the SDK
 * starts. beforeStart also registers ShopActivity for myapp VIEW intents, so a launched deeplink
 * shows up as the next started activity.
 */
package ir.dorravo

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Looper
import android.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestName
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import stubs.InstallReferrerStandIn

/** Deeplink re-attribution, deferred deeplinks and the install referrer. */
class DeeplinkTest : SdkTest() {
    class ShopActivity : Activity()

    /**
     * beforeStart uses this name as the key into referrers, so a rename must change both places.
     */
    @get:Rule val test = TestName()

    /**
     * URL-safe and without line breaks, so the encoded deeplink can sit as a value in a referrer
     * query string.
     */
    private val shop = Base64.encodeToString("myapp://shop".toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP)
    /**
     * A test missing from this map gets plainReferrer. The third entry lacks is_deeplink=true and
     * must launch nothing. The fourth has the flag, but its value contains '*', which is outside
     * the URL-safe base64 alphabet.
     */
    private val referrers = mapOf(
        "deferredDeeplinkReachesListenerAndOpensActivityOnce" to "utm_source=ads&is_deeplink=true&metrix_deeplink=$shop",
        "trackerLocationBecomesDeeplink" to "is_deeplink=true&metrix_token=tok",
        "referrerWithoutIsDeeplinkLaunchesNothing" to "utm_source=ads&metrix_deeplink=$shop",
        "deeplinkThatIsNotBase64IsLoggedAndSkipped" to "is_deeplink=true&metrix_deeplink=not*base64",
    )
    /**
     * Each delivered URI, paired with whether it arrived on the main looper's thread.
     */
    private val received = mutableListOf<Pair<Uri, Boolean>>()
    private val plainReferrer = "utm_source=google-play&utm_medium=organic"

    override fun beforeStart() {
        InstallReferrerStandIn(referrers[test.methodName] ?: plainReferrer).register(app)
        server.setTrackerLocation("tok", "intent://shop#Intent;scheme=myapp;end")
        val component = ComponentName(app, ShopActivity::class.java)
        shadowOf(app.packageManager).run {
            addActivityIfNotPresent(component)
            addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_VIEW).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                addDataScheme("myapp")
            })
        }
    }

    /**
     * The returned value tells the SDK whether to open the link itself; open=false lets a test
     * check that a declined link starts nothing.
     */
    private fun listen(open: Boolean) = Metrix.setOnDeeplinkResponseListener { uri ->
        received += uri to (Looper.myLooper() == Looper.getMainLooper())
        open
    }

    private fun attributionRequests() = server.requests.count { it.path!!.endsWith("/attribution-info") }

    @Test
    fun activityOpenedWithMetrixTokenAsksForReAttribution() {
        server.setAttribution(server.userId, """{"attributionStatus":"ATTRIBUTED"}""")
        Robolectric.buildActivity(ShopActivity::class.java).setup()
        postEvents()
        // takeIf turns false into null, so waitFor keeps polling until the attribution answer has
        // been processed.
        waitFor("attribution") { AttributionManagerProvider.get().attributionRetrieved.takeIf { it } }
        // Baseline count, so that a later request can be told apart from this one.
        val asked = attributionRequests()

        // Unlike the plain launch above, this URI carries metrix_token=abc, the value the event
        // must echo back.
        Robolectric.buildActivity(ShopActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("myapp://shop?metrix_token=abc"))).setup()
        advance(30_000)
        val event = postEvents().let { @Suppress("UNCHECKED_CAST") (it["events"] as List<Map<String, Any?>>) }
            .single { it["name"] == "deepLinkReAttribution" }
        assertEquals("metrixMessage", event["type"])
        @Suppress("UNCHECKED_CAST") val data = event["data"] as Map<String, String>
        assertEquals("abc", data["metrix_token"])
        assertEquals("0", data["last_session"]) // no session has ended yet

        // Attribution is asked again at the next start, once a post brought the user id.
        restartProcess()
        Metrix.newEvent("open")
        advance(30_000)
        postEvents()
        // Passes only once the count exceeds the baseline taken before the deeplink, that is, once
        // the new process has asked again.
        waitFor("a new attribution request") { attributionRequests().takeIf { it > asked } }
    }

    @Test
    fun deferredDeeplinkReachesListenerAndOpensActivityOnce() {
        // The referrer arrived during the start; the listener set afterwards still gets it.
        listen(open = true)
        idle()
        assertEquals(listOf(Uri.parse("myapp://shop") to true), received)
        val started = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals(Uri.parse("myapp://shop"), started.data)
        assertEquals(app.packageName, started.`package`)

        // The same referrer is seen again after the restart; received is not cleared, so a size of
        // 1 proves the listener was not called a second time.
        restartProcess()
        listen(open = true)
        idle()
        assertEquals(1, received.size)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun trackerLocationBecomesDeeplink() {
        listen(open = false)
        // The token needs a server round trip, so the test polls instead of idling once.
        waitFor("the deeplink") { received.singleOrNull() }
        assertEquals(Uri.parse("myapp://shop") to true, received.single())
        assertTrue(server.requests.any { it.path == "/tok" })
        // The listener declined, so nothing is opened.
        idle()
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun referrerWithoutIsDeeplinkLaunchesNothing() {
        listen(open = true)
        advance(1_000)
        assertEquals(emptyList<Pair<Uri, Boolean>>(), received)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun deeplinkThatIsNotBase64IsLoggedAndSkipped() {
        listen(open = true)
        advance(1_000)
        assertEquals(emptyList<Pair<Uri, Boolean>>(), received)
        // The failed decode is logged under the SDK's tag with the [Deeplink] prefix and the
        // exception's class name.
        assertTrue(ShadowLog.getLogsForTag("Metrix").any { it.msg.startsWith("[Deeplink]") && "IllegalArgumentException" in it.msg })
    }

    @Test
    fun capturedReferrerIsStamped() {
        // This test has no entry in referrers, so the stamped referrer is plainReferrer.
        Robolectric.buildActivity(ShopActivity::class.java).setup()
        @Suppress("UNCHECKED_CAST") val meta = postEvents()["metaData"] as Map<String, Any?>
        val referrer = meta["referrer"] as Map<*, *>
        assertEquals(true, referrer["available"])
        assertEquals(plainReferrer, referrer["referrer"])
        val listed = (meta["referrers"] as List<*>).single() as Map<*, *>
        assertEquals("google_play", listed["store"])
        assertEquals(plainReferrer, listed["referrer"])
    }
}
