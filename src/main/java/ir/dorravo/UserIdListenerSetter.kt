package ir.dorravo

import ir.dorravo.internal.uiExecutor

internal class UserIdListenerSetter(private val userIdListener: UserIdListener) : () -> Unit {

    override fun invoke() {
        // Does nothing when the component or its session tracker is unavailable.
        ServiceRegistry.obtainComponent("Setting userId listener failed")?.provideUserIdManager()?.apply {
            this.userIdListener = this@UserIdListenerSetter.userIdListener
            // If there is already a user id available for us, we trigger the listener now.
            if (userId.isNotEmpty()) {
                uiExecutor(UserIdCallbackAction(this@UserIdListenerSetter.userIdListener, this))
            }
        }
    }
}
