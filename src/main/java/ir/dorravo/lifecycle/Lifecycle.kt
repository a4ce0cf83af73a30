package ir.dorravo.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import ir.dorravo.internal.cpuExecutor
import ir.dorravo.internal.utils.common.rx.PublishRelay
import ir.dorravo.internal.utils.common.rx.Relay

/**
 * The app's activity callbacks as relays of activity names (the created activity itself for
 * launches), emitted on the cpu executor; it also keeps the app state.
 */
class Lifecycle(private val appState: AppState) : Application.ActivityLifecycleCallbacks {
    private val created = PublishRelay<Activity>()
    private val resumed = PublishRelay<String>()
    private val paused = PublishRelay<String>()

    fun onActivityCreated(): Relay<Activity> = created

    fun onActivityResumed(): Relay<String> = resumed

    fun onActivityPaused(): Relay<String> = paused

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = cpuExecutor { created.accept(activity) }

    override fun onActivityResumed(activity: Activity) {
        appState.isInForeground = true
        val name = activity.javaClass.simpleName
        cpuExecutor { resumed.accept(name) }
    }

    override fun onActivityPaused(activity: Activity) {
        appState.isInForeground = false
        val name = activity.javaClass.simpleName
        cpuExecutor { paused.accept(name) }
    }

    override fun onActivityStarted(activity: Activity) = Unit

    override fun onActivityStopped(activity: Activity) = Unit

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

    override fun onActivityDestroyed(activity: Activity) = Unit
}

/**
 * Whether an activity of the app is in the foreground.
 */
class AppState {
    @Volatile
    var isInForeground = false
        internal set
}
