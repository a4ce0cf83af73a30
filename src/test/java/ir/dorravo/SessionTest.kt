package ir.dorravo

import android.app.Activity
import android.os.Looper
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import ir.dorravo.internal.cpuExecutor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import java.util.concurrent.CountDownLatch

/** The SDK's clock (now(), System.currentTimeMillis) follows the fake clock once its package is instrumented. */
@Config(instrumentedPackages = ["ir.dorravo.internal.utils.common"])
class SessionTest : SdkTest() {
    class Home : Activity()
    class Detail : Activity()

    // Not setup(): its visible() step moves the fake clock by a frame time.
    private fun <T : Activity> open(type: Class<T>): ActivityController<T> = Robolectric.buildActivity(type).create().start().resume().also { idle() }

    /** The app stays in the background past the threshold and the detector runs. */
    private fun endSession() {
        advance(30_000)
        assertEquals(30_000L, detector().single().initialDelayMillis)
        assertTrue(runWork(DETECTOR))
    }

    private fun detector() = WorkManager.getInstance(app).getWorkInfosForUniqueWork(DETECTOR).get()

    private fun events(type: String) = server.events.filter { it["type"] == type }

    @Test
    fun `two sessions reach the server with their starts, flows and foreground durations`() {
        val home = open(Home::class.java)
        val start = postEvents() // the first session's start is IMMEDIATE
        advance(2_000); home.pause()
        advance(5_000); home.resume() // same activity: only its resume time is refreshed
        idle(); assertFalse("the detector is cancelled on resume", runWork(DETECTOR))
        advance(1_000); home.pause()
        val detail = open(Detail::class.java)
        advance(4_000); detail.pause()
        endSession()
        home.resume(); idle() // a new session
        advance(1_500); home.pause()
        endSession()
        advance(30_000); postEvents()

        val starts = events("sessionStart")
        assertEquals(start["events"], starts.take(1))
        assertEquals(listOf(0.0, 1.0), starts.map { it["sessionNum"] })
        assertNotEquals(starts[0]["sessionId"], starts[1]["sessionId"])
        val stops = events("sessionStop")
        assertEquals(starts.map { it["sessionId"] to it["sessionNum"] }, stops.map { it["sessionId"] to it["sessionNum"] })
        assertEquals(listOf(listOf("Home", "Detail"), listOf("Home")), stops.map { it["flow"] })
        assertEquals(listOf(7_000.0, 1_500.0), stops.map { it["duration"] })
    }

    @Test
    fun `session id and number listeners get the current and each new value on the main thread`() {
        val ids = mutableListOf<Pair<String, Boolean>>()
        val numbers = mutableListOf<Pair<Int, Boolean>>()
        val onMain = { Looper.myLooper() == Looper.getMainLooper() }
        Metrix.setSessionIdListener { ids += it to onMain() } // no session yet: not called
        val home = open(Home::class.java)
        Metrix.setSessionNumberListener { numbers += it to onMain() } // a running session: called at once
        idle()
        home.pause(); endSession()
        home.resume(); idle()

        assertEquals(listOf(0 to true, 1 to true), numbers)
        assertEquals(listOf(true, true), ids.map { it.second })
        assertEquals(listOf(16, 16), ids.map { it.first.length })
        assertNotEquals(ids[0].first, ids[1].first)
        postEvents()
        assertEquals(ids.map { it.first }, events("sessionStart").map { it["sessionId"] })
    }

    @Test
    fun `a pause of another activity than the last one keeps durations and still ends the session`() {
        val home = open(Home::class.java)
        advance(1_000)
        open(Detail::class.java) // resumed while Home was never paused
        advance(2_000); home.pause() // the last activity is Detail: reported to the error handler
        endSession()
        advance(30_000); postEvents()

        val stop = events("sessionStop").single()
        assertEquals(listOf("Home", "Detail") to 0.0, stop["flow"] to stop["duration"])
    }

    @Test
    fun `a detector that runs while the app is back in the foreground leaves the session going`() {
        val numbers = mutableListOf<Int>()
        val home = open(Home::class.java)
        Metrix.setSessionNumberListener { numbers += it }
        home.pause(); idle()
        val cpu = CountDownLatch(1)
        cpuExecutor { cpu.await() } // the detector gets queued on the SDK's thread before the resume
        WorkManagerTestInitHelper.getTestDriver(app)!!.setInitialDelayMet(detector().single().id)
        home.resume(); cpu.countDown(); idle()

        assertEquals(WorkInfo.State.SUCCEEDED, detector().single().state)
        assertEquals(listOf(0), numbers)
    }

    companion object {
        const val DETECTOR = "metrix_session_end_detector"
    }
}
