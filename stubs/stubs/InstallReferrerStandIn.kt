/*
 * Stand-in for the Play Store's install-referrer service, a device service that is not rebuilt
 * here. Registered with Robolectric, it answers the install referrer client with the referrer
 * string given to it. Built for the example and the tests only.
 */
package stubs

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.os.Bundle
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService
import org.robolectric.Shadows.shadowOf

class InstallReferrerStandIn(
    private val referrer: String,
    private val clickSeconds: Long = 1_700_000_000,
    private val installBeginSeconds: Long = 1_700_000_060,
) : IGetInstallReferrerService.Stub() {

    /** The referrer details the client asks for. */
    override fun c(request: Bundle): Bundle = Bundle().apply {
        putString("install_referrer", referrer)
        putLong("referrer_click_timestamp_seconds", clickSeconds)
        putLong("install_begin_timestamp_seconds", installBeginSeconds)
    }

    /** Installs a compatible Play Store whose referrer service binds to this stand-in. */
    fun register(application: Application) {
        val component = ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService")
        val packageManager = shadowOf(application.packageManager)
        packageManager.installPackage(PackageInfo().apply {
            packageName = component.packageName
            @Suppress("DEPRECATION")
            versionCode = 83_000_000
        })
        packageManager.addServiceIfNotPresent(component)
        val action = "com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"
        packageManager.addIntentFilterForService(component, IntentFilter(action))
        val intent = Intent(action).setComponent(component)
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(intent, component, this)
    }
}
