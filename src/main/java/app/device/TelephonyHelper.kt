/*
 * Reads telephony data for a Context: a lazily fetched TelephonyManager, the IMSI property read
 * through reflection, and a subscription count query on newer API levels. readImsi returns null on
 * any Throwable, and checkSubscriptionManager swallows any Exception.
 */
package app.device

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import java.lang.reflect.Field
import java.lang.reflect.Method

class TelephonyHelper constructor(val context: Context) {
    /**
     * This is resolved on first access from the application context. The safe cast gives null when
     * the service is absent or of another type.
     */
    val telephonyManager: Lazy<TelephonyManager?> = lazy {
        context.applicationContext.getSystemService(
            Context.TELEPHONY_SERVICE
        ) as? TelephonyManager
    }

    // Reads the IMSI system property through reflection on hidden platform classes
    @SuppressLint("PrivateApi")
    fun readImsi(): String? {
        try {
            val classLoader = context.classLoader
            val systemPropertiesClass = classLoader.loadClass("android.os.SystemProperties")
            val telephonyPropertiesClass: Class<*> = classLoader.loadClass("android.telephony.TelephonyProperties")

            val getMethod: Method = systemPropertiesClass.getMethod("get", String::class.java)
            val imsiProperty: Field = telephonyPropertiesClass.getDeclaredField("PROPERTY_IMSI")

            // The property key comes from the static PROPERTY_IMSI field, read with a null
            // receiver. Because get is static, the receiver passed to invoke is ignored.
            return getMethod.invoke(systemPropertiesClass, imsiProperty.get(null) as String) as String
        } catch (th: Throwable) {
            return null
        }
    }

    fun checkSubscriptionManager() {
        try {
            // LOLLIPOP_MR1 is API 22, so the subscription service is only queried on that release
            // or later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                (context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager)
                    .activeSubscriptionInfoCountMax
            }
        } catch (e: Exception) {
        }
    }
}
