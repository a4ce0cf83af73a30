/*
 * A WorkManager Worker that closes the current session while the app stays in the background.
 * doWork first has the registered ModuleComponent inject sessionFlow and appState. Then, unless an
 * activity is in the foreground, it stores the session's activity flow as a stop, records the end
 * time and empties the flow.
 */
package ir.dorravo.session

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import ir.dorravo.internal.MetrixException
import ir.dorravo.internal.MetrixInternals
import ir.dorravo.internal.cpuExecutor
import ir.dorravo.internal.log.Mlog
import ir.dorravo.internal.utils.common.now
import ir.dorravo.lifecycle.AppState
import session.SessionFlow
import wiring.ModuleComponent
import java.util.concurrent.Executor

/**
 * Runs after the app has stayed in the background for the session end threshold and closes the
 * session.
 */
class SessionEndDetectorTask(context: Context, workerParameters: WorkerParameters) : Worker(context, workerParameters) {
    internal lateinit var sessionFlow: SessionFlow
    lateinit var appState: AppState

    override fun getBackgroundExecutor(): Executor = cpuExecutor()

    override fun doWork(): Result {
        // Injection must come first, since both lateinit fields are read below. Without a
        // registered component the worker throws instead.
        MetrixInternals.getComponent(ModuleComponent::class.java)?.injectSessionEndDetector(this) ?: throw MetrixException(
            "Error trying to retrieve Metrix instance in Session-end detector task"
        )
        // An activity in the foreground means the session goes on, so nothing is stored and the
        // work still reports success.
        if (appState.isInForeground) return Result.success()

        val activities = sessionFlow.sessionActivities
        Mlog.info("Session", "Session ended", "Session Id" to sessionFlow.sessionState.sessionId, "Flow" to activities.map { it.name })
        sessionFlow.attributeValidator.storeSessionStop(activities.toList())
        sessionFlow.lastSessionHolder.lastSessionEndTime = now()
        // storeSessionStop received a copy made by toList, so clearing the list here leaves the
        // stored flow intact.
        activities.clear()
        sessionFlow.sessionState.sessionStarted = true
        return Result.success()
    }
}
