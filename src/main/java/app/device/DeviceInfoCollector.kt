/*
 * Reads screen, telephony, build and network details of the device from one context. screenInfo,
 * imei and macAddress are getters, so each access reads current values, while buildDisplay and
 * bootloader are copied once when the collector is built. DeviceInfoCollectorProvider creates one
 * shared collector from the registered context on first call.
 */
package app.device

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.telephony.TelephonyManager
import ir.dorravo.internal.utils.common.di.Provider
import wiring.ComponentRegistry
import java.net.NetworkInterface

internal class DeviceInfoCollector(private val context: Context) {
    val screenInfo: ScreenInfo
        get() {
            val configuration = context.resources.configuration
            val metrics = context.resources.displayMetrics
            // layoutSize keeps only the size bits of screenLayout, such as
            // SCREENLAYOUT_SIZE_LARGE; orientation and screenFormat become null for undefined or
            // other values.
            return ScreenInfo(
                layoutSize = configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK,
                width = metrics.widthPixels,
                height = metrics.heightPixels,
                density = metrics.densityDpi,
                orientation = when (configuration.orientation) {
                    Configuration.ORIENTATION_LANDSCAPE -> "landscape"
                    Configuration.ORIENTATION_PORTRAIT -> "portrait"
                    else -> null
                },
                screenFormat = when (configuration.screenLayout and Configuration.SCREENLAYOUT_LONG_MASK) {
                    Configuration.SCREENLAYOUT_LONG_YES -> "long"
                    Configuration.SCREENLAYOUT_LONG_NO -> "normal"
                    else -> null
                },
            )
        }

    /**
     * Null where the platform refuses it, as it does for apps without the privileged permission.
     */
    val imei: String?
        @Suppress("DEPRECATION")
        @SuppressLint("HardwareIds", "MissingPermission")
        get() = runCatching {
            (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.run {
                // From API 26 the imei property is read, on older releases the deprecated
                // deviceId; a SecurityException from either is caught by runCatching and gives
                // null.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) imei else deviceId
            }
        }.getOrNull()

    val buildDisplay: String = Build.DISPLAY

    val bootloader: String = Build.BOOTLOADER

    /**
     * The hardware address of the Wi-Fi interface, when the platform exposes it.
     */
    val macAddress: String?
        get() = runCatching {
            // Each byte becomes two lowercase hex digits joined by colons, so bytes 2, 0, 0 give
            // 02:00:00; no wlan0 interface or no address gives null.
            NetworkInterface.getByName("wlan0")?.hardwareAddress?.joinToString(":") { "%02x".format(it) }
        }.getOrNull()
}

internal object DeviceInfoCollectorProvider : Provider<DeviceInfoCollector> {
    private var instance: DeviceInfoCollector? = null

    override fun get(): DeviceInfoCollector {
        if (instance == null) {
            instance = DeviceInfoCollector(ComponentRegistry.referrerComponent.context())
        }
        return instance!!
    }
}
