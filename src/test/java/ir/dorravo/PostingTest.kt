/*
 * Checks that events from the public API reach the test server through the unique poster work.
 * Covered are the parcel shape and headers, attribute limits, user attributes, the pending-event
 * cap, retry backoff and storage across a restart. Each test records events and advances the fake
 * clock until the poster is enqueued, then runs it with postEvents. posterDelay reads the enqueued
 * poster's initial delay, which is how the backoff is observed.
 */
package ir.dorravo

import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import ir.dorravo.internal.MetrixInternals
import ir.dorravo.messaging.EventsPosterTask
import ir.dorravo.messaging.RevenueCurrency
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowLog
import wiring.ModuleComponent

/** Events from the public API reach the server in stamped parcels, under the delivery rules. */
class PostingTest : SdkTest() {
    @Suppress("UNCHECKED_CAST")
    private val Map<String, Any?>.events get() = this["events"] as List<Map<String, Any?>>

    @Suppress("UNCHECKED_CAST")
    private fun Map<String, Any?>.stamp(name: String) = (this["metaData"] as Map<String, Any?>)[name] as Map<String, Any?>

    /**
     * Null when no poster is waiting, and also when more than one is enqueued.
     */
    private fun posterDelay() = WorkManager.getInstance(app).getWorkInfosForUniqueWork(POSTER).get()
        .singleOrNull { it.state == WorkInfo.State.ENQUEUED }?.initialDelayMillis

    @Test
    fun customEventAndRevenueArePostedInOneStampedParcelAfterTheThrottle() {
        assertNotNull(MetrixInternals.getComponent(ModuleComponent::class.java))
        Metrix.newEvent("purchase", mapOf("item" to "book"))
        Metrix.newRevenue("pay", 12500.5, RevenueCurrency.USD, "order-7")
        // At 29 s the 30 s throttle has not elapsed, so no poster is enqueued and runWork returns
        // false; one more second makes it due.
        advance(29_000)
        assertFalse("posted before 30 s of quiet", runWork(POSTER))
        advance(1_000)
        val parcel = postEvents()

        assertTrue(parcel["id"] is String)
        val (custom, revenue) = parcel.events.also { assertEquals(2, it.size) }
        assertEquals(listOf("custom", "purchase", mapOf("item" to "book")), listOf(custom["type"], custom["name"], custom["attributes"]))
        // A custom event without a priority omits the key entirely.
        assertFalse(custom.containsKey("sendPriority"))
        assertEquals(listOf("revenue", 12500.5, "USD", "order-7"), listOf(revenue["type"], revenue["revenue"], revenue["currency"], revenue["orderId"]))
        assertEquals(setOf("acquisition", "app", "referrer", "location", "connection", "device", "sim", "user",
            "systemAttr", "userAttr", "referrers", "config"), (parcel["metaData"] as Map<*, *>).keys)
        val headers = server.posts.single().headers
        assertEquals(listOf(APP_ID, "android", "1.5.3"), listOf("X-Application-Id", "MTX-Platform", "MTX-SDK-Version").map { headers[it] })
    }

    @Test
    fun eventsWithOverLimitAttributesAreDropped() {
        // These events bracket the limits. 51 attributes are refused while 50 pass, and a 514-byte
        // value is refused while a 512-byte one passes. So length counts bytes: tooLong's 257
        // chars would fit a 512-char bound.
        Metrix.newEvent("tooMany", (0..50).associate { "k$it" to "v" })
        Metrix.newEvent("tooLong", mapOf("k" to "é".repeat(257))) // 257 chars, 514 bytes
        Metrix.newEvent("atLimit", (1..49).associate { "k$it" to "v" } + ("k" to "v".repeat(512)))
        advance(30_000)
        assertEquals(listOf("atLimit"), postEvents().events.map { it["name"] })
    }

    @Test
    fun userAttributesAndStoreStampTheNextParcel() {
        Metrix.addUserAttributes(mapOf("tier" to "gold"))
        // bio has 513 chars, so this whole call is dropped, city included; only tier reaches the
        // stamp.
        Metrix.addUserAttributes(mapOf("city" to "Tehran", "bio" to "x".repeat(513)))
        Metrix.setStore("bazaar")
        Metrix.newEvent("open")
        advance(30_000)
        val parcel = postEvents()
        assertEquals(mapOf("tier" to "gold"), parcel.stamp("userAttr"))
        assertEquals("bazaar", parcel.stamp("systemAttr")["store"])
    }

    @Test
    fun pendingLimitRefusesExtraEventsAndSentEventsAreNotResent() {
        // 103 events against a cap of 100 pending: the last 3 are refused with a single warning.
        repeat(103) { Metrix.newEvent("e$it") }
        advance(500) // the 100th trigger schedules the poster without waiting for the throttle
        val warnings = ShadowLog.getLogsForTag("Metrix").map { it.msg }.filter { "Ignoring" in it }
        assertEquals("one warning for the refused events", 1, warnings.count { "Ignoring 3 events with type custom" in it })
        assertEquals(1, warnings.size)
        assertEquals((0..99).map { "e$it" }, postEvents().events.map { it["name"] })

        Metrix.newEvent("after") // the sent events freed their places
        advance(30_000)
        assertEquals(listOf("after"), postEvents().events.map { it["name"] })

        // Forces a poster run with nothing pending; REPLACE takes the place of any poster already
        // enqueued.
        WorkManager.getInstance(app).enqueueUniqueWork(POSTER, ExistingWorkPolicy.REPLACE, OneTimeWorkRequest.from(EventsPosterTask::class.java))
        runWork(POSTER)
        assertEquals("an empty parcel was posted", 2, server.requests.count { it.method == "POST" })
    }

    @Test
    fun failedPostIsRetriedWithBackoffAndSentOnce() {
        // Only the next post fails. The poster waits 10 s at first and 20 s after the failure.
        server.failNextPosts(1)
        Metrix.newEvent("retried")
        advance(30_000)
        assertEquals(10_000L, posterDelay())
        runWork(POSTER)
        // The retry is enqueued after the failed run, so the test polls for it.
        assertEquals(20_000L, waitFor("the retry") { posterDelay() })
        postEvents()
        assertEquals(listOf("retried"), server.events.map { it["name"] })

        Metrix.newEvent("next") // a success resets the backoff
        advance(30_000)
        // Back to 10 s, since the earlier post succeeded.
        assertEquals(10_000L, posterDelay())
    }

    @Test
    fun eventsStoredBeforeARestartArePostedByTheNextProcess() {
        Metrix.newEvent("kept", mapOf("a" to "b"))
        // Shorter than the 30 s throttle, so nothing is posted before the restart.
        advance(1_000)
        restartProcess()
        advance(30_000)
        val event = postEvents().events.single()
        assertEquals(listOf("kept", mapOf("a" to "b")), listOf(event["name"], event["attributes"]))
    }

    companion object {
        /**
         * The same literal is used in SdkTest.postEvents, so both must change together.
         */
        const val POSTER = "metrix_events_sender_task"
    }
}
