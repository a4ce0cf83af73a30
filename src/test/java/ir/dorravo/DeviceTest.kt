/*
 * Checks what the SDK stamps about the device, both in a parcel's metaData and on each event:
 * connection type and details, identifiers, screen, SIM and location. Before the SDK starts,
 * beforeStart grants three permissions and fills the identifier service, secure settings,
 * telephony and location shadows. It also connects Wi-Fi. Individual tests then swap the active
 * network with connect or deny permissions before sending an event through firstParcel. The Config
 * qualifiers and the geocoder shadow fix the screen and the address, so every expected stamp is a
 * constant.
 */
package ir.dorravo

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.ACCESS_NETWORK_STATE
import android.Manifest.permission.READ_PHONE_STATE
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities.TRANSPORT_CELLULAR
import android.net.NetworkCapabilities.TRANSPORT_ETHERNET
import android.net.NetworkCapabilities.TRANSPORT_VPN
import android.net.NetworkCapabilities.TRANSPORT_WIFI
import android.provider.Settings
import android.telephony.TelephonyManager
import app.device.NetworkInfoHelper
import app.device.NetworkType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.CellIdentityGsmBuilder
import org.robolectric.shadows.CellInfoGsmBuilder
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowWifiInfo
import stubs.IdentifierServiceStandIn
import java.util.Locale

/**
 * The qualifiers give 640x360 dp at xhdpi (2x), that is 1280x720 px and density 320, the values
 * deviceSimAndLocationStamps expects.
 */
@Suppress("UNCHECKED_CAST")
@Config(qualifiers = "w640dp-h360dp-long-land-xhdpi", shadows = [DeviceTest.GeocoderWithAddress::class])
class DeviceTest : SdkTest() {
    /** The platform geocoder's backend (a network service) answering one known address. */
    @Implements(Geocoder::class)
    class GeocoderWithAddress {
        /**
         * Echoes the requested coordinates into the address and ignores max, so the expected
         * address has the same lat and lon as the chosen fix.
         */
        @Implementation
        fun getFromLocation(lat: Double, lon: Double, max: Int) = listOf(Address(Locale.US).apply {
            latitude = lat; longitude = lon; countryCode = "IR"; locality = "Tehran"; thoroughfare = "Valiasr"
        })
    }

    /**
     * The !! fails the test at once if the service is absent.
     */
    private val connectivity get() = app.getSystemService(ConnectivityManager::class.java)!!

    override fun beforeStart() {
        // Granted before start; tests that need a missing permission deny it later.
        shadowOf(app).grantPermissions(ACCESS_NETWORK_STATE, READ_PHONE_STATE, ACCESS_FINE_LOCATION)
        IdentifierServiceStandIn("oaid-7", true).register(app)
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "android-7")
        shadowOf(app.getSystemService(TelephonyManager::class.java)).apply {
            setImei("imei-7"); setSubscriberId("sub-7"); setNetworkOperatorName("Carrier7")
            // mobileConnection expects this operator string as mcc 432 and mnc 35.
            setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE); setNetworkOperator("43235")
            // A single GSM cell; its cid 1234 and lac 56 appear in the mobile stamp only while
            // location and phone-state permissions are held.
            setAllCellInfo(listOf(CellInfoGsmBuilder.newBuilder()
                .setCellIdentity(CellIdentityGsmBuilder.newBuilder().setCid(1234).setLac(56).build()).build()))
        }
        // The network fix has time 1000 against the GPS fix's 500, so 35.7, 51.4 is the expected
        // location.
        shadowOf(app.getSystemService(LocationManager::class.java)).apply {
            // The most recent fix of the enabled providers is the one reported.
            mapOf(LocationManager.GPS_PROVIDER to Location("").apply { latitude = 10.0; longitude = 20.0; time = 500 },
                LocationManager.NETWORK_PROVIDER to Location("").apply { latitude = 35.7; longitude = 51.4; time = 1000 })
                .forEach { (provider, location) -> setProviderEnabled(provider, true); setLastKnownLocation(provider, location) }
        }
        // Wi-Fi with a known BSSID is the starting network; tests replace it by calling connect
        // again.
        connect(TRANSPORT_WIFI, bssid = "02:00:00:00:00:07")
    }

    /**
     * Builds fresh capabilities on each call, so transports from an earlier call do not carry
     * over. A BSSID, when given, is attached as Wi-Fi transport info on the active network.
     */
    private fun connect(vararg transports: Int, bssid: String? = null) {
        val caps = ShadowNetworkCapabilities.newInstance()
        transports.forEach { shadowOf(caps).addTransportType(it) }
        bssid?.let { shadowOf(caps).setTransportInfo(ShadowWifiInfo.newInstance().apply { shadowOf(this).setBSSID(it) }) }
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, caps)
    }

    /** Sends an event and returns the first parcel's metaData and that event. */
    private fun firstParcel(): Pair<Map<String, Any?>, Map<String, Any?>> {
        Metrix.newEvent("opened")
        // Thirty seconds of quiet lets the poster be scheduled, which postEvents requires.
        advance(30_000)
        val parcel = postEvents()
        // single picks the event by its name, so other events in the same parcel do not matter.
        return parcel["metaData"] as Map<String, Any?> to (parcel["events"] as List<Map<String, Any?>>).single { it["name"] == "opened" }
    }

    @Test
    fun wifiConnection() {
        val (metaData, event) = firstParcel()
        assertEquals(mapOf("connectionType" to "wifi", "wifiRouterBSSId" to "02:00:00:00:00:07"), metaData["connection"])
        assertEquals("wifi", event["connectionType"])
    }

    @Test
    fun mobileConnection() {
        connect(TRANSPORT_CELLULAR)
        val (metaData, event) = firstParcel()
        // Numbers come back from the parsed parcel as Doubles, hence 432.0 and 1234.0.
        assertEquals(mapOf("connectionType" to "mobile", "networkType" to "lte", "dataAvailability" to true,
            "networkGeneration" to "4g", "mcc" to 432.0, "mnc" to 35.0, "gsmCid" to 1234.0, "gsmLac" to 56.0), metaData["connection"])
        assertEquals("mobile", event["connectionType"])
    }

    @Test
    fun withoutNetworkStatePermissionTheConnectionIsUnknown() {
        // Denied after the SDK started; both the stamp and the event must still say unknown.
        shadowOf(app).denyPermissions(ACCESS_NETWORK_STATE)
        val (metaData, event) = firstParcel()
        assertEquals(mapOf("connectionType" to "unknown"), metaData["connection"])
        assertEquals("unknown", event["connectionType"])
    }

    @Test
    fun vpnEthernetNotConnectedAndCellWithoutPermissions() {
        // Used without the SDK, so each getNetworkType call reads the shadows as they are at that
        // moment.
        val helper = NetworkInfoHelper(app)
        connect(TRANSPORT_CELLULAR)
        shadowOf(app).denyPermissions(READ_PHONE_STATE, ACCESS_FINE_LOCATION)
        with(helper.getNetworkType() as NetworkType.MobileNetwork) {
            // Without phone-state and location permission, type and generation fall back to
            // unknown and the cell ids to null. mnc and mcc are still read, here as Ints rather
            // than parsed Doubles.
            assertEquals(listOf("unknown", "unknown", 35, 432, null, null), listOf(dataNetwork, generation, mnc, mcc, cid, lac))
        }
        connect(TRANSPORT_VPN)
        assertEquals("VPN", helper.getNetworkType().type)
        connect(TRANSPORT_ETHERNET)
        assertEquals("ethernet", helper.getNetworkType().type)
        // With both Wi-Fi and VPN transports, Wi-Fi is reported.
        connect(TRANSPORT_WIFI, TRANSPORT_VPN, bssid = "b")
        assertEquals("wifi", helper.getNetworkType().type)
        // An inactive default network gives notConnected, even though its capabilities still list
        // Wi-Fi.
        shadowOf(connectivity).setDefaultNetworkActive(false)
        assertEquals("notConnected", helper.getNetworkType().type)
    }

    @Test
    fun deviceSimAndLocationStamps() {
        val (metaData, _) = firstParcel()
        val device = metaData["device"] as Map<String, Any?>
        assertEquals(listOf("oaid-7", true, "android-7", "imei-7"), listOf("oaid", "limitedOaid", "androidId", "imei").map { device[it] })
        assertEquals(mapOf("layoutSize" to 2.0, "width" to 1280.0, "height" to 720.0, "density" to 320.0,
            "orientation" to "landscape", "screenFormat" to "long"), device["screen"])
        assertEquals(mapOf("subscriberId" to "sub-7", "carrier" to "Carrier7"), metaData["sim"])
        assertEquals(mapOf("lat" to 35.7, "lon" to 51.4, "address" to mapOf("countryCode" to "IR", "locality" to "Tehran",
            "thoroughfare" to "Valiasr", "lat" to 35.7, "lon" to 51.4)), metaData["location"])
    }

    @Test
    fun disabledStateLeavesGuardedIdentifiersOut() {
        // Disabled after start but before the event, which is enough to change this parcel.
        SdkStateProvider.get().enabled = false
        val (metaData, _) = firstParcel()
        val device = metaData["device"] as Map<String, Any?>
        // imei, androidId and macAddress are absent as keys, not merely null, while oaid is still
        // sent; the SIM stamp keeps only the carrier.
        assertEquals(listOf(false, false, false, "oaid-7"), listOf("imei", "androidId", "macAddress").map { it in device } + device["oaid"])
        assertEquals(mapOf("carrier" to "Carrier7"), metaData["sim"])
    }
}
