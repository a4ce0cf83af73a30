/*
 * Logs a failed activity-duration update together with the session id, the session number and any
 * extras carried by a SessionException, then marks the session flow paused.
 */
package session

import ir.dorravo.internal.log.Mlog
import ir.dorravo.session.SessionException

class ActivityDurationErrorHandler(private val sessionFlow: SessionFlow) : Function1<Throwable, Unit> {
    override fun invoke(e: Throwable) {
        Mlog.error(
            "Session",
            "Error trying to update activity duration in sessionFlow",
            e,
            *listOf(
                "Session Id" to sessionFlow.sessionState.sessionId,
                "Session Number" to sessionFlow.sessionState.sessionNumber
            ).plus((e as? SessionException)?.extras.orEmpty()).toTypedArray()
        )
        sessionFlow.markPaused()
    }
}
