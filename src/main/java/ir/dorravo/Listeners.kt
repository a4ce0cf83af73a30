package ir.dorravo

import android.net.Uri

fun interface UserIdListener {
    fun onUserIdReceived(userId: String)
}

fun interface OnAttributionChangeListener {
    fun onAttributionChanged(attributionData: AttributionData)
}

/**
 * Returns true to let the SDK open the app's activity for the deferred deeplink.
 */
fun interface OnDeeplinkResponseListener {
    fun launchReceivedDeeplink(deeplink: Uri): Boolean
}

internal class UserIdCallbackAction(
    private val listener: UserIdListener,
    private val manager: UserIdManager,
) : () -> Unit {
    override fun invoke() {
        listener.onUserIdReceived(manager.userId)
    }
}
