/*
 * Closes the running span of the named activity when it pauses. It requires that activity to be
 * the last entry in the session flow. It adds the time elapsed since its last resume to the stored
 * duration, saves the list and logs the result. It then marks the flow paused. Any other case
 * throws SessionException instead.
 */
package session

import ir.dorravo.internal.log.Mlog
import ir.dorravo.internal.utils.common.now
import ir.dorravo.session.SessionActivity
import ir.dorravo.session.SessionException

internal class ActivityDurationUpdater(private val sessionFlow: SessionFlow) : (String) -> Unit {
    override fun invoke(activityName: String) {
        // Pausing when no activity has been recorded is treated as an error rather than ignored.
        if (sessionFlow.sessionActivities.isEmpty())
            throw SessionException("SessionFlow is empty", "Activity Name" to activityName)
        val lastActivity = sessionFlow.sessionActivities.last()
        if (lastActivity.name == activityName) {
            // Adds the time elapsed since the last resume to the stored total, so repeated spans
            // accumulate. For example, 3000 ms stored plus 2000 ms elapsed gives 5000 ms.
            lastActivity.duration = now().minus(lastActivity.lastResume).toMillis() + lastActivity.duration
            // The element was changed in place, so save() is what writes the new duration back to
            // the stored list.
            sessionFlow.sessionActivities.save()
            Mlog.trace(
                "Session",
                "Activity duration was updated in the sessionFlow",
                "Session Id" to sessionFlow.sessionState.sessionId,
                "Session Number" to sessionFlow.sessionState.sessionNumber,
                "Activity" to lastActivity.name,
                "Duration" to lastActivity.duration
            )
            // This runs only after the save, so the pause time and the false state on the relay
            // always follow a stored duration.
            sessionFlow.markPaused()
        } else {
            // A pause for an activity other than the last recorded one changes nothing and throws.
            throw SessionException(
                "Wrong value as last seen activity in sessionFlow",
                "Expected Last Seen Activity" to activityName,
                "Last Activity In Session" to lastActivity.name
            )
        }
    }
}
