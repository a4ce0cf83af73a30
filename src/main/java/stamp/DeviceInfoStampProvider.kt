/*
 * Builds the device stamp: OS and locale, advertising identifiers, hardware build fields, root
 * status and screen metrics. It is computed once on the first write and reused afterwards through
 * LazyMapStamp. collectData resolves the ModuleComponent, stores it in metrix, then reads the
 * collector, helper, ad identifiers and SDK state from it. Fields wrapped in invokeIfEnabled
 * depend on the SDK state. The content provider lookup sits in a catch-all, so its failure blanks
 * only that one field. Without a component it throws MetrixException.
 */
package stamp

import android.database.Cursor
import android.net.Uri
import android.os.Build
import ir.dorravo.internal.MetrixException
import ir.dorravo.internal.MetrixInternals
import ir.dorravo.internal.utils.common.toLowerCase
import java.util.Locale
import wiring.ModuleComponent

internal object DeviceInfoStampProvider : LazyMapStamp() {
    override val stampType = StampType.DEVICE_INFO_STAMP
    lateinit var metrix: ModuleComponent

    override fun collectData(): Map<String, Any?> {
        val moduleComponent = MetrixInternals.getComponent(ModuleComponent::class.java)
        if (moduleComponent != null) {
            metrix = moduleComponent
            // From here on the metrix field is used instead of the local moduleComponent; after
            // the assignment above both refer to the same object.
            val deviceInfoCollector = metrix.provideDeviceInfoCollector()
            val deviceInfoHelper = metrix.deviceInfoHelper
            val adIdentifiers = metrix.provideAdIdentifiers()
            val sdkState = metrix.provideSdkState()
            val screenInfo = deviceInfoCollector.screenInfo
            // advertisingInfo may be null, in which case androidAdId and limitAdEnabled are both
            // written as null.
            val advertisingInfo = adIdentifiers.advertisingInfo.value
            // imei, androidId and macAddress are wrapped in invokeIfEnabled, so the SDK
            // state decides whether each one is read.
            return mapOf("os" to "android",
                "osVersionName" to deviceInfoHelper.getOSVersion(),
                "osVersion" to deviceInfoHelper.getOSVersionCode(),
                "deviceLang" to Locale.getDefault().displayLanguage.toLowerCase(),
                "imei" to sdkState.invokeIfEnabled { deviceInfoCollector.imei },
                "androidId" to sdkState.invokeIfEnabled { adIdentifiers.androidId },
                "androidAdId" to advertisingInfo?.id,
                "limitAdEnabled" to advertisingInfo?.isLimitAdTrackingEnabled(),
                "oaid" to adIdentifiers.identifierSnapshot.oaid,
                "limitedOaid" to adIdentifiers.identifierSnapshot.isLimitedOaidTracking,
                "facebookAttributionId" to try {
                    // Attribution id shared by the Facebook app through its content provider, if installed
                    val cursor: Cursor? = adIdentifiers.context.contentResolver.query(
                        Uri.parse("content://com.facebook.katana.provider.AttributionIdProvider"),
                        arrayOf("aid"), null, null, null)
                    // A null cursor means the query returned nothing usable, so the field becomes
                    // null.
                    if (cursor != null) {
                        // An empty result closes the cursor and yields null instead of reading a
                        // row.
                        if (cursor.moveToFirst()) {
                            // Any exception while reading the row is caught below and turns the
                            // field into null.
                            val attributionId = cursor.getString(cursor.getColumnIndex("aid"))
                            cursor.close()
                            attributionId.toLowerCase()
                        } else {
                            cursor.close()
                            null
                        }
                    } else null
                } catch (e: Throwable) {
                    // Catching Throwable keeps a failed provider query, such as a
                    // SecurityException, from aborting the whole stamp.
                    null
                },
                "amazonAdvertisingId" to adIdentifiers.getAmazonAdId(),
                "amazonLimit" to adIdentifiers.isAmazonLimitAdTrackingEnabled(),
                "model" to deviceInfoHelper.getDeviceModel(),
                "brand" to deviceInfoHelper.getDeviceBrand(),
                "manufacturer" to deviceInfoHelper.getDeviceManufacturer(),
                "board" to Build.BOARD.toLowerCase(),
                "product" to Build.PRODUCT.toLowerCase(),
                "designName" to Build.DEVICE.toLowerCase(),
                "displayName" to deviceInfoCollector.buildDisplay,
                "bootloaderVersion" to deviceInfoCollector.bootloader,
                "cpuAbi" to deviceInfoHelper.getCpuAbiFromSupportedAbis(),
                "macAddress" to sdkState.invokeIfEnabled { deviceInfoCollector.macAddress },
                "rooted" to deviceInfoHelper.isRooted(),
                "screen" to mapOf("layoutSize" to screenInfo.layoutSize,
                    "width" to screenInfo.width,
                    "height" to screenInfo.height,
                    "density" to screenInfo.density,
                    "orientation" to screenInfo.orientation,
                    "screenFormat" to screenInfo.screenFormat))
        } else {
            throw MetrixException("Error trying to retrieve Metrix instance in stamp data provider")
        }
    }

}
