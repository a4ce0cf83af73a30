package session

import ir.dorravo.internal.log.Mlog
import ir.dorravo.internal.uiExecutor
import ir.dorravo.internal.utils.common.IdGenerator
import ir.dorravo.internal.utils.common.now

/**
 * The first activity starts a session, a different activity is appended, and the same activity
 * only refreshes lastResume.
 */
class ActivityResumeHandler(private val sessionFlow: SessionFlow) : Function1<String, Unit> {
    override fun invoke(activity: String) {
        when {
            // An empty list means this flow has recorded no activity yet, so this resume opens the
            // session.
            sessionFlow.sessionActivities.isEmpty() -> {
                sessionFlow.addActivity(activity)
                // Handle session start
                val sessionState = sessionFlow.sessionState
                // When the flag is false, the existing id and number are kept, but a session start
                // event is still stored.
                if (sessionState.sessionStarted) {
                    // Generate new session id
                    sessionState.sessionId = IdGenerator.generateId(16)
                    // From the stored default of -1, the first session gets number 0.
                    sessionState.sessionNumber += 1
                    // Cleared so that later empty-list resumes keep this id until the flag is set
                    // again.
                    sessionState.sessionStarted = false
                    // Notify listeners on the new session, but take it to the main thread first
                    sessionState.sessionIdListener?.let { sessionIdListener ->
                        uiExecutor(SessionIdNotifier(sessionIdListener, sessionState))
                    }
                    sessionState.sessionNumberListener?.let { sessionNumberListener ->
                        uiExecutor(SessionNumberNotifier(sessionNumberListener, sessionState))
                    }
                }
                // New session, store session start event
                sessionFlow.attributeValidator.storeSessionStart(sessionFlow.firstSession)
                sessionFlow.firstSession = false
            }
            sessionFlow.sessionActivities.last().name != activity -> sessionFlow.addActivity(
                activity
            )
            // For the same activity, the resume time is refreshed instead of adding a duplicate
            // entry.
            sessionFlow.sessionActivities.last().name == activity -> sessionFlow.sessionActivities.last()
                .apply {
                    lastResume = now()
                    // Mark activities as updated if activity stays the same. No need if we added a new activity.
                    sessionFlow.sessionActivities.save()
                }
        }
        // last() cannot fail here, because every branch above leaves at least one activity.
        Mlog.info(
            "Session",
            "SessionFlow was updated due to activity resume",
            "Session Id" to sessionFlow.sessionState.sessionId,
            "Session Number" to sessionFlow.sessionState.sessionNumber,
            "Last Activity" to sessionFlow.sessionActivities.last()
        )
        sessionFlow.markResumed()
    }
}
