/*
 * Reports the device's current connection as a NetworkType: Wi-Fi with its BSSID, mobile with
 * radio technology, operator codes and GSM cell identity, VPN, Ethernet, not connected, or
 * unknown. getNetworkType is the entry point. It uses NetworkCapabilities on Android M and later
 * and the deprecated NetworkInfo below that, then calls getBssid or getCellularInfo for details.
 * The three system services are resolved lazily and reused. Each permission is checked just before
 * the query needing it, and a missing permission or thrown exception becomes an unknown label, a
 * null field or UnknownNetwork.
 */
package app.device

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.telephony.CellInfoGsm
import android.telephony.TelephonyManager
import android.telephony.gsm.GsmCellLocation
import app.device.NetworkType.EthernetNetwork
import app.device.NetworkType.MobileNetwork
import app.device.NetworkType.NotConnectedNetwork
import app.device.NetworkType.UnknownNetwork
import app.device.NetworkType.VpnNetwork
import app.device.NetworkType.WifiNetwork
import ir.dorravo.internal.log.Mlog

class NetworkInfoHelper(private val context: Context) {

    private val telephonyManagerLazy = lazy {
        context.applicationContext.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
    }
    private val connectivityManagerLazy = lazy {
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
    }
    private val wifiManagerLazy = lazy {
        context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
    }

    /**
     * Each delegate reads its lazy holder, so every service is looked up at most once per helper,
     * and the as? casts give null instead of throwing when the service is missing.
     */
    private val telephonyManager by telephonyManagerLazy
    private val connectivityManager by connectivityManagerLazy
    private val wifiManager by wifiManagerLazy

    /**
     * Returns UnknownNetwork when ACCESS_NETWORK_STATE is missing, NotConnectedNetwork when there
     * is no manager, no capabilities or no connected active network, and otherwise the type of the
     * active network; any exception is logged and also gives UnknownNetwork.
     */
    @SuppressLint("MissingPermission")
    fun getNetworkType(): NetworkType {
        return try {
            if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
                UnknownNetwork
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                connectivityManager?.let { manager ->
                    manager.getNetworkCapabilities(manager.activeNetwork)?.run {
                        // First match wins, in the order Wi-Fi, cellular, VPN, Ethernet, so a
                        // network reporting VPN alongside Wi-Fi or cellular transport is classed
                        // by the latter.
                        when {
                            hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> {
                                // transportInfo only exists from Android Q, so older devices pass
                                // null and getBssid reads WifiManager instead.
                                val bssid = getBssid(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) transportInfo as? WifiInfo else null)
                                WifiNetwork(bssid)
                            }
                            hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> {
                                getCellularInfo()
                            }
                            hasTransport(NetworkCapabilities.TRANSPORT_VPN) -> {
                                VpnNetwork
                            }
                            hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> {
                                EthernetNetwork
                            }
                            else -> {
                                UnknownNetwork
                            }
                        }
                    }
                } ?: NotConnectedNetwork
            } else {
                // Before M, only a connected NetworkInfo is classified; a null or disconnected one
                // gives NotConnectedNetwork, and Wi-Fi passes no WifiInfo to getBssid.
                @Suppress("DEPRECATION")
                connectivityManager?.let { manager ->
                    val activeNetwork = manager.activeNetworkInfo
                    if (activeNetwork != null && activeNetwork.isConnected) {
                        when (activeNetwork.type) {
                            ConnectivityManager.TYPE_WIFI -> {
                                val bssid = getBssid(null)
                                WifiNetwork(bssid)
                            }
                            ConnectivityManager.TYPE_MOBILE -> {
                                getCellularInfo()
                            }
                            ConnectivityManager.TYPE_ETHERNET -> {
                                EthernetNetwork
                            }
                            ConnectivityManager.TYPE_VPN -> {
                                VpnNetwork
                            }
                            else -> {
                                UnknownNetwork
                            }
                        }
                    } else {
                        NotConnectedNetwork
                    }
                } ?: NotConnectedNetwork
            }
        } catch (e: Exception) {
            // Also catches exceptions from getCellularInfo's label lookup, which has no
            // runCatching of its own, so they do not reach the caller.
            Mlog.error("Utils", "Failed to get network type in NetworkInfoHelper", e)
            UnknownNetwork
        }
    }

    /**
     * Assembles three independent results, technology labels, operator codes and GSM cell
     * identity, each falling back to unknown or null on its own, so a permission missing for one
     * does not blank the others.
     */
    private fun getCellularInfo(): MobileNetwork {
        val (dataNetwork, generation) = when {
            context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED -> "unknown" to "unknown"
            // From Android R the data-specific network type is read, older releases use the
            // deprecated networkType; for example NETWORK_TYPE_LTE maps to lte and 4g, while a
            // null manager or unlisted code gives unknown twice.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> {
                when (telephonyManager?.dataNetworkType) {
                    TelephonyManager.NETWORK_TYPE_1xRTT -> "1xrtt" to "2g"
                    TelephonyManager.NETWORK_TYPE_CDMA -> "cdma" to "2g"
                    TelephonyManager.NETWORK_TYPE_GPRS -> "gprs" to "2g"
                    TelephonyManager.NETWORK_TYPE_EDGE -> "edge" to "2g"
                    TelephonyManager.NETWORK_TYPE_IDEN -> "iden" to "2g"
                    TelephonyManager.NETWORK_TYPE_GSM -> "gsm" to "2g"
                    TelephonyManager.NETWORK_TYPE_EVDO_0 -> "evdo_0" to "3g"
                    TelephonyManager.NETWORK_TYPE_EVDO_A -> "evdo_a" to "3g"
                    TelephonyManager.NETWORK_TYPE_EVDO_B -> "evdo_b" to "3g"
                    TelephonyManager.NETWORK_TYPE_HSDPA -> "hsdpa" to "3g"
                    TelephonyManager.NETWORK_TYPE_HSPAP -> "hspap" to "3g"
                    TelephonyManager.NETWORK_TYPE_HSPA -> "hspa" to "3g"
                    TelephonyManager.NETWORK_TYPE_HSUPA -> "hsupa" to "3g"
                    TelephonyManager.NETWORK_TYPE_EHRPD -> "ehrpd" to "3g"
                    TelephonyManager.NETWORK_TYPE_UMTS -> "umts" to "3g"
                    TelephonyManager.NETWORK_TYPE_TD_SCDMA -> "scdma" to "3g"
                    TelephonyManager.NETWORK_TYPE_LTE -> "lte" to "4g"
                    // LTE carrier aggregation; its constant is hidden in the SDK
                    19 -> "lte_ca" to "4g"
                    TelephonyManager.NETWORK_TYPE_IWLAN -> "iwam" to "4g"
                    TelephonyManager.NETWORK_TYPE_NR -> "nr" to "5g"
                    else -> "unknown" to "unknown"
                }
            }
            else -> {
                // Same table as the R branch above; a new or changed mapping has to be made in
                // both places.
                @Suppress("DEPRECATION")
                when (telephonyManager?.networkType) {
                    TelephonyManager.NETWORK_TYPE_1xRTT -> "1xrtt" to "2g"
                    TelephonyManager.NETWORK_TYPE_CDMA -> "cdma" to "2g"
                    TelephonyManager.NETWORK_TYPE_GPRS -> "gprs" to "2g"
                    TelephonyManager.NETWORK_TYPE_EDGE -> "edge" to "2g"
                    TelephonyManager.NETWORK_TYPE_IDEN -> "iden" to "2g"
                    TelephonyManager.NETWORK_TYPE_GSM -> "gsm" to "2g"
                    TelephonyManager.NETWORK_TYPE_EVDO_0 -> "evdo_0" to "3g"
                    TelephonyManager.NETWORK_TYPE_EVDO_A -> "evdo_a" to "3g"
                    TelephonyManager.NETWORK_TYPE_EVDO_B -> "evdo_b" to "3g"
                    TelephonyManager.NETWORK_TYPE_HSDPA -> "hsdpa" to "3g"
                    TelephonyManager.NETWORK_TYPE_HSPAP -> "hspap" to "3g"
                    TelephonyManager.NETWORK_TYPE_HSPA -> "hspa" to "3g"
                    TelephonyManager.NETWORK_TYPE_HSUPA -> "hsupa" to "3g"
                    TelephonyManager.NETWORK_TYPE_EHRPD -> "ehrpd" to "3g"
                    TelephonyManager.NETWORK_TYPE_UMTS -> "umts" to "3g"
                    TelephonyManager.NETWORK_TYPE_TD_SCDMA -> "scdma" to "3g"
                    TelephonyManager.NETWORK_TYPE_LTE -> "lte" to "4g"
                    // LTE carrier aggregation; its constant is hidden in the SDK
                    19 -> "lte_ca" to "4g"
                    TelephonyManager.NETWORK_TYPE_IWLAN -> "iwam" to "4g"
                    TelephonyManager.NETWORK_TYPE_NR -> "nr" to "5g"
                    else -> "unknown" to "unknown"
                }
            }
        }

        // Null when the device has no phone radio, the SIM is absent, the operator string is empty
        // or the lookup throws.
        val networkOperator = runCatching {
            val phoneType = telephonyManager?.phoneType
            if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
                null
            } else {
                val simState = telephonyManager?.simState
                if (simState == TelephonyManager.SIM_STATE_ABSENT) {
                    null
                } else {
                    telephonyManager?.networkOperator.takeIf { it?.isNotEmpty() == true }
                }
            }
        }.getOrNull()
        // The operator string is the 3-digit MCC followed by the MNC
        val mnc = networkOperator?.run { runCatching { substring(3).toInt() }.getOrNull() }
        // Example: operator 12345 gives mcc 123 and mnc 45, but 12305 gives mnc 5 because toInt
        // drops leading zeros; a three-character string leaves mnc null, and a shorter one leaves
        // both null.
        val mcc = networkOperator?.run { runCatching { substring(0, 3).toInt() }.getOrNull() }

        // Cell identity needs coarse or fine location permission; without either, both values are
        // null.
        val (cid, lac) = runCatching {
            if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                null to null
            } else {
                var cellID: Int? = null
                var lac: Int? = null
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    // Takes the first GSM entry of allCellInfo; a null list leaves both values
                    // null for the fallback below, while a list without a GSM entry makes get(0)
                    // throw, giving null to null.
                    telephonyManager?.allCellInfo?.filterIsInstance(CellInfoGsm::class.java)?.get(0)
                        ?.cellIdentity?.apply {
                            // Inside apply, cid resolves to the cell identity's property, but lac
                            // needs this. because the local var lac shadows it.
                            cellID = cid
                            lac = this.lac
                        }
                }
                // Falls back to the deprecated cellLocation only when the first step set neither
                // value.
                if (cellID == null && lac == null) {
                    @Suppress("DEPRECATION")
                    telephonyManager?.cellLocation.also { location ->
                        if (location !is GsmCellLocation) {
                            // A null or non-GSM location throws IllegalStateException here, which
                            // runCatching turns into null to null.
                            error("null cannot be cast to non-null type android.telephony.gsm.GsmCellLocation")
                        }
                        location.apply {
                            cellID = cid
                            lac = this.lac
                        }
                    }
                }
                cellID to lac
            }
        }.getOrDefault(null to null)

        // Arguments are positional with mnc before mcc; both are Int?, so swapping them would
        // still compile.
        return MobileNetwork(dataNetwork, generation, mnc, mcc, cid, lac)
    }

    /**
     * From Android S only the passed WifiInfo is used, so a null argument gives null; below S the
     * argument is ignored and the BSSID comes from WifiManager's connection info if
     * ACCESS_WIFI_STATE is granted, else null, so on Q and R the passed transportInfo goes unused.
     */
    @SuppressLint("MissingPermission")
    private fun getBssid(info: WifiInfo?): String? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            info?.bssid
        } else if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED) {
            @Suppress("DEPRECATION")
            wifiManager?.connectionInfo?.bssid
        } else {
            null
        }
    }
}
