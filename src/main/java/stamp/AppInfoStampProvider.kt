/*
 * Builds the app stamp once: as a LazyMapStamp, collectData runs on the first JSON write and that
 * map is reused afterwards by this singleton. A later app update is therefore not reflected.
 * Without a registered ModuleComponent it throws MetrixException.
 */
package stamp

import ir.dorravo.internal.MetrixException
import ir.dorravo.internal.MetrixInternals
import wiring.ModuleComponent

internal object AppInfoStampProvider : LazyMapStamp() {
    override val stampType = StampType.APP_INFO_STAMP
    lateinit var metrix: ModuleComponent

    override fun collectData(): Map<String, Any?> {
        val moduleComponent = MetrixInternals.getComponent(ModuleComponent::class.java)
        if (moduleComponent != null) {
            metrix = moduleComponent
            val applicationInfoHelper = moduleComponent.applicationInfoHelper
            val application = applicationInfoHelper.getApplicationDetails()
            // Application details may be null; every field read through application? then becomes
            // null, while versionCode, sdkVersion and engineName are still filled.
            return mapOf("versionCode" to applicationInfoHelper.getApplicationVersionCode(),
                    "versionName" to application?.getAppVersion(),
                    "packageName" to application?.getPackageName(),
                    "sdkVersion" to "1.5.3",
                    "fit" to application?.getInstallationTime(),
                    "lut" to application?.getLastUpdateTime(),
                    "engineName" to "unity",
                    "installer" to application?.getInstaller())
        } else throw MetrixException("Error trying to retrieve Metrix instance in stamp data provider")
    }
}
