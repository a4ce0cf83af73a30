/*
 * Defers reading the IMSI through the telephony helper until invoked; the result may be null.
 */
package stamp

import app.device.TelephonyHelper

class ImsiLookup(private val telephonyHelper: TelephonyHelper) : () -> String? {
    override fun invoke(): String? = telephonyHelper.readImsi()
}
