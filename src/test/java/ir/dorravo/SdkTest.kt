package ir.dorravo

import android.app.Application
import android.os.Handler
import android.os.Looper
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import app.core.AttributeValidatorProvider
import app.core.MessagingServiceProvider
import app.device.AdIdentifiersProvider
import app.device.DeviceInfoCollectorProvider
import app.device.LocationResolverProvider
import ir.dorravo.internal.MetrixInternals
import ir.dorravo.internal.cpuExecutor
import ir.dorravo.internal.network.ServiceGenerator
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import session.SessionFlowProvider
import stamp.AppInfoStampProvider
import stamp.ConnectionInfoStampProvider
import stamp.DeviceInfoStampProvider
import stamp.LazyMapStamp
import stamp.LocationInfoStampProvider
import stamp.SimInfoStamp
import stubs.AnalyticsServerStandIn
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Each test is a fresh app process: the SDK's singletons are cleared, and the app starts the SDK
 * against the stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
abstract class SdkTest {
    val app: Application = RuntimeEnvironment.getApplication()
    val server = AnalyticsServerStandIn()

    @Before
    fun startApp() {
        server.start()
        ServiceGenerator.serverOverride = server.url
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).setTaskExecutor(SynchronousExecutor()).build())
        beforeStart()
        restartProcess()
    }

    open fun beforeStart() = Unit

    @After
    fun stopServer() = server.stop()

    /**
     * Clears the SDK's process-wide state, and the old process's pending work on the SDK's thread,
     * and starts it again, as a new app process would.
     */
    fun restartProcess() {
        val cpuHandler = Class.forName("ir.dorravo.internal.ExecutorsKt").getDeclaredField("cpuHandler\$delegate")
        ((cpuHandler.apply { isAccessible = true }.get(null) as Lazy<*>).value as Handler).removeCallbacksAndMessages(null)
        (MetrixInternals::class.java.getDeclaredField("components").apply { isAccessible = true }.get(MetrixInternals) as MutableMap<*, *>).clear()
        listOf(AttributeValidatorProvider, MessagingServiceProvider, SessionFlowProvider, UserIdManagerProvider,
            AttributionManagerProvider, DeferredDeeplinkHandlerProvider, SdkSignatureProvider, SdkStateProvider,
            AdIdentifiersProvider, DeviceInfoCollectorProvider, LocationResolverProvider).forEach { provider ->
            provider.javaClass.declaredFields.filter { it.name != "INSTANCE" }.forEach { it.isAccessible = true; it.set(provider, null) }
        }
        val lazyData = LazyMapStamp::class.java.getDeclaredField("lazyData").apply { isAccessible = true }
        listOf(AppInfoStampProvider, ConnectionInfoStampProvider, DeviceInfoStampProvider, LocationInfoStampProvider, SimInfoStamp)
            .forEach { stamp -> lazyData.set(stamp, lazy { stamp.collectData() }) }
        Metrix.initialize(app, APP_ID)
        idle()
    }

    /**
     * Runs what the SDK's thread and the main thread have queued, until both are quiet. The main
     * looper keeps running while the SDK's thread works, as it may wait for a main-thread callback.
     */
    fun idle() {
        repeat(3) {
            val done = CountDownLatch(1)
            cpuExecutor { done.countDown() }
            while (!done.await(5, TimeUnit.MILLISECONDS)) shadowOf(Looper.getMainLooper()).idle()
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** Lets time pass for the app. */
    fun advance(millis: Long) {
        idle()
        ShadowSystemClock.advanceBy(Duration.ofMillis(millis))
        idle()
    }

    fun <T> waitFor(what: String, timeoutMillis: Long = 20_000, value: () -> T?): T {
        val end = System.currentTimeMillis() + timeoutMillis
        while (true) {
            idle()
            value()?.let { return it }
            check(System.currentTimeMillis() < end) { "Timed out waiting for $what" }
            Thread.sleep(10)
        }
    }

    /** Runs the enqueued work of the unique name as WorkManager would once its delay and constraints are met. */
    fun runWork(uniqueName: String): Boolean {
        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork(uniqueName).get()
            .filter { it.state == WorkInfo.State.ENQUEUED }
        val driver = WorkManagerTestInitHelper.getTestDriver(app)!!
        work.forEach {
            driver.setAllConstraintsMet(it.id)
            driver.setInitialDelayMet(it.id)
        }
        idle()
        return work.isNotEmpty()
    }

    /** Runs the events poster, then waits until the server received one more parcel and the app took its answer. */
    fun postEvents(): Map<String, Any?> {
        val before = server.posts.size
        check(runWork("metrix_events_sender_task")) { "No events poster was scheduled" }
        val parcel = waitFor("a parcel") { server.posts.getOrNull(before)?.parcel }
        waitFor("the answer") { UserIdManagerProvider.get().userId.takeIf { it == server.userId } }
        return parcel
    }

    companion object {
        const val APP_ID = "testappid"
    }
}
