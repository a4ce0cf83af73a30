package app.device

/**
 * Each subtype passes a fixed type tag. Only "VPN" is upper case, so compare tags exactly.
 */
sealed class NetworkType constructor(val type: String) {
    class WifiNetwork(val bssid: String?) : NetworkType("wifi")

    class MobileNetwork(
        val dataNetwork: String,
        val generation: String,
        val mnc: Int?,
        val mcc: Int?,
        val cid: Int?,
        val lac: Int?,
    ) : NetworkType("mobile")

    /**
     * Stateless variants are single objects. Equality is by reference, so test with `is` or
     * against that object.
     */
    object UnknownNetwork : NetworkType("unknown")

    object NotConnectedNetwork : NetworkType("notConnected")

    object VpnNetwork : NetworkType("VPN")

    object EthernetNetwork : NetworkType("ethernet")
}
