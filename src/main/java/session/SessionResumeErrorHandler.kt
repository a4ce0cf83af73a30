package session

import ir.dorravo.internal.log.Mlog

class SessionResumeErrorHandler(private val sessionFlow: SessionFlow) : Function1<Throwable, Unit> {
    override fun invoke(e: Throwable) {
        val sessionIdProvider = sessionFlow.sessionIdProvider
        Mlog.error(
            "Session",
            "Error trying to update session flow on activity resume",
            e,
            "Session Id" to sessionIdProvider.sessionId,
            "Session Number" to sessionIdProvider.sessionNumber
        )
        // The flow is still marked resumed after a failure, matching the success path in
        // ActivityResumeHandler.
        sessionFlow.markResumed()
    }
}
