/*
 * Reads this app's own package details from the PackageManager. Each call queries it again, and a
 * failed lookup yields null instead of throwing.
 */
package ir.dorravo.internal.utils.common

import android.content.Context
import android.content.pm.PackageInfo
import android.os.Build

class ApplicationInfoHelper(private val context: Context) {
    class ApplicationDetails(private val info: PackageInfo, private val installer: String?) {
        fun getAppVersion(): String? = info.versionName

        fun getPackageName(): String = info.packageName

        fun getInstallationTime(): Long = info.firstInstallTime

        fun getLastUpdateTime(): Long = info.lastUpdateTime

        fun getInstaller(): String? = installer
    }

    private fun packageInfo(): PackageInfo? =
        runCatching { context.packageManager.getPackageInfo(context.packageName, 0) }.getOrNull()

    /**
     * A failure to read the installer name still returns the details, only with a null installer.
     */
    fun getApplicationDetails(): ApplicationDetails? = packageInfo()?.let { info ->
        @Suppress("DEPRECATION")
        ApplicationDetails(info, runCatching { context.packageManager.getInstallerPackageName(context.packageName) }.getOrNull())
    }

    /**
     * From API 28 (P) the long version code is read. Older releases only have the int versionCode,
     * which is widened to Long.
     */
    fun getApplicationVersionCode(): Long? = packageInfo()?.let { info ->
        @Suppress("DEPRECATION")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) info.longVersionCode else info.versionCode.toLong()
    }
}
