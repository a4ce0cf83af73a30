/*
 * Gathers the device's advertising identifiers for one context, turning platform failures into
 * null instead of exceptions. The Android id is read once at construction, the advertising info
 * and identifier snapshot on first access, and the two settings values afresh on each call.
 * AdIdentifiersProvider builds one shared instance from the registered context and fetcher.
 */
package app.device

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import device.oaid.IdentifierFetcherProvider
import device.oaid.OpenDeviceIdentifierFetcher
import ir.dorravo.internal.log.Mlog
import ir.dorravo.internal.utils.common.di.Provider
import wiring.ComponentRegistry

/**
 * The device's advertising identifiers: Android id, Google advertising info, the OAID and Amazon's id.
 */
internal class AdIdentifiers(val context: Context, private val identifierFetcher: OpenDeviceIdentifierFetcher) {
    @SuppressLint("HardwareIds")
    val androidId: String? = runCatching { Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) }.getOrNull()

    /**
     * Read off the main thread on first use; null where Google Play services cannot answer.
     */
    val advertisingInfo: Lazy<AdvertisingIdClient.Info?> = lazy {
        try {
            AdvertisingIdClient.getAdvertisingIdInfo(context)
        } catch (e: Exception) {
            Mlog.debug("Device", "Advertising info is not available", "Reason" to e.toString())
            null
        }
    }

    val identifierSnapshot: OaidInfo by lazy { identifierFetcher.fetchIdentifiers() }

    fun getAmazonAdId(): String? =
        runCatching { Settings.Secure.getString(context.contentResolver, "advertising_id") }.getOrNull()

    fun isAmazonLimitAdTrackingEnabled(): Boolean? =
        runCatching { Settings.Secure.getInt(context.contentResolver, "limit_ad_tracking") != 0 }.getOrNull()
}

internal object AdIdentifiersProvider : Provider<AdIdentifiers> {
    private var instance: AdIdentifiers? = null

    override fun get(): AdIdentifiers {
        if (instance == null) {
            // Needs IdentifierFetcherProvider.instance, which Metrix.initialize sets; before that
            // the !! throws.
            instance = AdIdentifiers(ComponentRegistry.referrerComponent.context(), IdentifierFetcherProvider.instance!!)
        }
        return instance!!
    }
}
