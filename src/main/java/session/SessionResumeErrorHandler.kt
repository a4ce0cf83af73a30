/*
 * Logs a failed session-flow update on activity resume with the session id and number. It then
 * still marks the flow resumed, just as the resume handler does at the end of a successful update.
 */
package session

import ir.dorravo.internal.log.Mlog

class SessionResumeErrorHandler(private val sessionFlow: SessionFlow) : Function1<Throwable, Unit> {
    override fun invoke(e: Throwable) {
        val sessionState = sessionFlow.sessionState
        Mlog.error(
            "Session",
            "Error trying to update session flow on activity resume",
            e,
            "Session Id" to sessionState.sessionId,
            "Session Number" to sessionState.sessionNumber
        )
        sessionFlow.markResumed()
    }
}
