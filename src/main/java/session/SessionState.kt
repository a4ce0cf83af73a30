/*
 * Keeps the current session's id, its start flag and listeners in memory, while the session number
 * is persisted in storage with a default of -1.
 */
package session

import ir.dorravo.internal.MetrixStorage
import ir.dorravo.session.SessionIdListener
import ir.dorravo.session.SessionNumberListener

class SessionState(metrixStorage: MetrixStorage) {
    var sessionStarted = true
    //set the value in onActivity resumed of a session
    var sessionId = ""
        internal set
    private val sessionNumberItem = metrixStorage.storedInt("user_session_number", -1)
    var sessionNumber by sessionNumberItem
    var sessionIdListener: SessionIdListener? = null
    var sessionNumberListener: SessionNumberListener? = null

    /**
     * Starting from the stored -1, the first increment gives 0, which still counts as the first
     * session; from 1 onward this is false.
     */
    val isFirstSession get() = sessionNumber <= 0
}
