package ir.dorravo.session

import ir.dorravo.internal.utils.common.Time

/**
 * An activity seen in the session: when it first resumed, when it last resumed, and the
 * milliseconds it was in the foreground.
 */
data class SessionActivity(
    val name: String,
    val startTime: Time,
    var lastResume: Time,
    var duration: Long,
)

class SessionException(message: String, vararg val extras: Pair<String, Any?>) : Exception(message)

fun interface SessionIdListener {
    fun onSessionIdChanged(sessionId: String)
}

fun interface SessionNumberListener {
    fun onSessionNumberChanged(sessionNumber: Int)
}
