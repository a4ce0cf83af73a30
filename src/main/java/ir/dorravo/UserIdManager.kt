/*
 * Keeps the user id in storage. Each non-null update saves the id, completes the lifecycle state
 * and notifies the listener on the UI executor.
 */
package ir.dorravo

import ir.dorravo.internal.DatabaseComponents
import ir.dorravo.internal.LifecycleComponents
import ir.dorravo.internal.MetrixStorage
import ir.dorravo.internal.log.Mlog
import ir.dorravo.internal.uiExecutor

class UserIdManager(
    private val metrixLifecycle: LifecycleComponents,
    private val legacySupport: DatabaseComponents,
    metrixStorage: MetrixStorage
) {
    /**
     * The stored id is the empty string until the first update.
     */
    val userIdStorage = metrixStorage.storedString("metrix_user_id", "")
    var userId: String by userIdStorage
        private set

    fun updateUserId(value: String?) {
        // A null id is ignored, so nothing is stored, completed or reported.
        if (value == null) return
        Mlog.debug("Event", "Updating userId", "New id" to value)
        userId = value
        metrixLifecycle.lifecycleState.complete()
        userIdListener?.apply {
            uiExecutor {
                onUserIdReceived(userId)
            }
        }
    }

    var userIdListener: UserIdListener? = null
}
