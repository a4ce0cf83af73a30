/*
 * Cancels the pending unique session-end detection work through WorkManager, ignoring its Boolean
 * argument.
 */
package session

import androidx.work.WorkManager

internal class CancelSessionEndDetector(private val sessionFlow: SessionFlow) : (Boolean) -> Unit {
    override fun invoke(shouldStart: Boolean) {
        WorkManager.getInstance(sessionFlow.context).cancelUniqueWork("metrix_session_end_detector")
    }
}
