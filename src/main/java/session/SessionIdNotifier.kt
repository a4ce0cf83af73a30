/*
 * Passes the session id to the listener, reading it when invoked rather than when constructed.
 */
package session

import ir.dorravo.session.SessionIdListener

class SessionIdNotifier(
    private val sessionIdListener: SessionIdListener,
    private val sessionState: SessionState
) : () -> Unit {
    override fun invoke() {
        sessionIdListener.onSessionIdChanged(sessionState.sessionId)
    }
}
