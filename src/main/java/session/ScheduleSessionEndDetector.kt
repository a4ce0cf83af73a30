/*
 * Schedules one delayed run of SessionEndDetectorTask through WorkManager. The delay is the
 * server-configured session end threshold, and the run is tagged with the current session number.
 * The Boolean argument is not used.
 */
package session

import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import ir.dorravo.session.SessionEndDetectorTask
import java.util.concurrent.TimeUnit

internal class ScheduleSessionEndDetector(private val sessionFlow: SessionFlow) : (Boolean) -> Unit {
    override fun invoke(shouldStop: Boolean) {
        val sessionEndDetectorWorker =
            OneTimeWorkRequest.Builder(SessionEndDetectorTask::class.java)
                .addTag("metrix_session_end_detector")
                .addTag("metrix")
                .addTag("SessionNumber: ${sessionFlow.sessionState.sessionNumber}")
                .setInitialDelay(
                    sessionFlow.serverConfig.config.sessionEndThreshold.toMillis(),
                    TimeUnit.MILLISECONDS
                )
                .build()
        // REPLACE under the unique name cancels any run still waiting, so each call restarts the
        // countdown; CancelSessionEndDetector cancels by this same name.
        WorkManager.getInstance(sessionFlow.context)
            .beginUniqueWork(
                "metrix_session_end_detector",
                ExistingWorkPolicy.REPLACE,
                sessionEndDetectorWorker
            ).enqueue()
    }
}
