package ir.dorravo.internal.utils.common

import android.os.Build
import java.io.File

class DeviceInfoHelper {
    fun getOSVersion(): String = Build.VERSION.RELEASE

    fun getOSVersionCode(): Int = Build.VERSION.SDK_INT

    fun getDeviceModel(): String = Build.MODEL

    fun getDeviceBrand(): String = Build.BRAND

    fun getDeviceManufacturer(): String = Build.MANUFACTURER

    fun getCpuAbiFromSupportedAbis(): String? = Build.SUPPORTED_ABIS.firstOrNull()

    /**
     * A device counts as rooted when an su binary is found on the usual paths.
     */
    fun isRooted(): Boolean =
        listOf("/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk").any { File(it).exists() }
}
