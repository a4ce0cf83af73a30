/*
 * Reads the subscriber id only when the app or its caller holds READ_PHONE_STATE. It returns null
 * when the permission is missing, when the telephony manager value is null, or when any step
 * throws.
 */
package stamp

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import app.device.TelephonyHelper

class SubscriberIdLookup(private val telephonyHelper: TelephonyHelper) : () -> String? {
    @SuppressLint("HardwareIds")
    override fun invoke(): String? = try {
        telephonyHelper.context.let {
            if (it.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                telephonyHelper.telephonyManager.value?.subscriberId
            } else null
        }
    } catch (t: Throwable) {
        null
    }
}
