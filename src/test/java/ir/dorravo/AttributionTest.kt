/*
 * Checks the SDK's attribution path end to end against the test server. It covers the user id
 * taken from the post answer, attribution requests retried with growing waits until a final
 * status, and post signing from an app secret. Each test moves app time with advance, polls
 * conditions with waitFor, and uses restartProcess to check what survives a restart.
 */
package ir.dorravo

import android.os.Looper
import ir.dorravo.internal.MetrixException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import java.util.Base64

class AttributionTest : SdkTest() {
    /**
     * The answer the tests treat as final. Its four fields reappear in AttributionData and in the
     * posted acquisition map.
     */
    private val finalJson = """{"attributionStatus":"ATTRIBUTED","acquisitionSource":"src","acquisitionCampaign":"camp","trackerToken":"tok"}"""

    private fun post(): Map<String, Any?> {
        Metrix.newEvent("tap")
        // Thirty seconds of app time, the length of SdkConfig's default eventsPostThrottleTime,
        // passes before the posted events are read back.
        advance(30_000)
        @Suppress("UNCHECKED_CAST")
        return postEvents()["metaData"] as Map<String, Any?>
    }

    private fun authorization() = server.posts.last().headers["Authorization"]

    /**
     * Counts only GETs to this user's attribution-info path, so event posts never change the
     * tally.
     */
    private fun attributionGets() = server.requests.count { it.method == "GET" && it.path == "/apps/$APP_ID/users/${server.userId}/attribution-info" }

    /** Waits until the answer of request [count] scheduled its retry, then checks the retry waits [backoff] ms of app time. */
    private fun retriedAfter(count: Int, backoff: Long) {
        // Waiting for retryCount first makes sure the retry timer exists before app time is moved.
        waitFor("retry $count scheduled") { AttributionManagerProvider.get().retryCount.takeIf { it == count } }
        advance(backoff - 1)
        // Real time is let pass so that an early request, if one were sent, would reach the server
        // before the count is checked.
        Thread.sleep(100)
        assertEquals(count, attributionGets())
        // The final millisecond must release exactly one more request.
        advance(1)
        waitFor("attribution request ${count + 1}") { attributionGets().takeIf { it == count + 1 } }
    }

    /** The app's secret: URL-safe Base64 of the signature JSON with each letter shifted forward by its key letter (the app id) + 12. */
    private fun secret(json: String, appId: String = APP_ID) =
        Base64.getUrlEncoder().encodeToString(json.toByteArray()).mapIndexed { i, c ->
            if (!c.isLetter()) c else {
                // Letters shift within their own case, while digits and Base64 symbols pass
                // unchanged. For example, 'z' under key letter 'b' gives 25+1+12=38, and 38 mod 26
                // is 12, so 'm'.
                val shifted = 'a' + (c.lowercaseChar() - 'a' + (appId[i % appId.length] - 'a') + 12) % 26
                if (c.isUpperCase()) shifted.uppercaseChar() else shifted
            }
        }.joinToString("")

    @Test
    fun userIdFromTheAnswerIsStoredStampedAndGivenToTheListener() {
        val ids = mutableListOf<String>()
        // check throws unless the listener runs on the main looper, so delivery on the main thread
        // is part of what is tested.
        Metrix.setUserIdListener { check(Looper.myLooper() == Looper.getMainLooper()); ids += it }
        // The first post goes out before any answer has arrived, so it carries no user id yet.
        assertNull((post()["user"] as Map<*, *>)["userId"])
        assertEquals(server.userId, waitFor("the user id listener") { ids.firstOrNull() })
        assertEquals(server.userId, (post()["user"] as Map<*, *>)["userId"])

        // After the restart, a newly set listener must get the stored id without another post.
        restartProcess()
        val later = mutableListOf<String>()
        Metrix.setUserIdListener { later += it }
        assertEquals(server.userId, waitFor("the stored user id, at once") { later.firstOrNull() })
    }

    @Test
    fun attributionIsRetriedUntilFinalThenStoredStampedAndReported() {
        val reported = mutableListOf<AttributionData>()
        Metrix.setOnAttributionChangedListener { reported += it }
        post()
        waitFor("the attribution request") { attributionGets().takeIf { it == 1 } }
        // The final answer is set only after the first request, so that request is answered
        // otherwise and exactly one retry follows.
        server.setAttribution(server.userId, finalJson)
        retriedAfter(1, 20_000)

        val data = waitFor("the attribution listener") { reported.lastOrNull()?.takeIf { it.attributionStatus == AttributionStatus.ATTRIBUTED } }
        assertEquals(AttributionData(acquisitionSource = "src", acquisitionCampaign = "camp", attributionStatus = AttributionStatus.ATTRIBUTED, trackerToken = "tok"), data)
        val acquisition = mapOf("source" to "src", "campaign" to "camp", "trackerToken" to "tok")
        assertEquals(acquisition, post()["acquisition"])

        restartProcess()
        assertEquals(acquisition, post()["acquisition"])
        // One initial GET and one retried GET. The restarted process uses the stored result
        // instead of asking again.
        assertEquals("no new request once retrieved", 2, attributionGets())
    }

    @Test
    fun failedAttributionRequestIsRetriedWithAGrowingBackoff() {
        // An HTML body can't be read as attribution and is retried after 20000 ms. The next answer
        // is still not final, so the following wait doubles to 40000 ms.
        server.setAttribution(server.userId, "<html>Internal error</html>")
        post()
        server.setAttribution(server.userId, """{"attributionStatus":"NOT_ATTRIBUTED_YET"}""")
        retriedAfter(1, 20_000)
        retriedAfter(2, 40_000)
    }

    @Test
    fun appSecretMadeForTheAppIdSignsThePosts() {
        post()
        assertNull(authorization())
        // The helper keys the secret with APP_ID by default, which is the app id it is expected to
        // be checked against.
        Metrix.setAppSecret(secret("""{"version":2,"firstPart":11,"secondPart":22,"thirdPart":33,"fourthPart":44}"""))
        post()
        assertEquals("Signature version=2, parts=11:22:33:44", authorization())
    }

    @Test
    fun invalidSecretOrNegativePartIsRefusedAndKeepsTheSignature() {
        Metrix.setSignature(1, 5, 6, 7, 8)
        val json = """{"version":3,"firstPart":1,"secondPart":2,"thirdPart":3,"fourthPart":4}"""
        // A secret keyed to another app id and a string that isn't URL-safe Base64 must both
        // throw.
        for (bad in listOf(secret(json, "otherapp"), "bad secret!"))
            assertThrows(bad, MetrixException::class.java) { Metrix.setAppSecret(bad) }
        assertThrows(MetrixException::class.java) { Metrix.setSignature(1, 5, 6, -7, 8) }
        post()
        // The earlier setSignature stays in force after every refused call, including the one with
        // a negative part.
        assertEquals("Signature version=1, parts=5:6:7:8", authorization())
    }
}
