package app.device

/**
 * Each subtype passes a fixed type tag. Only "VPN" is upper case, so compare tags exactly.
 */
sealed class NetworkType2 constructor(val type: String) {
    class WifiNetwork(val ssid: String?) : NetworkType2("wifi")

    class MobileNetwork(
        val dataNetwork: String,
        val generation: String,
        val extraInt1: Int?,
        val extraInt2: Int?,
        val extraInt3: Int?,
        val extraInt4: Int?,
    ) : NetworkType2("mobile")

    /**
     * Stateless variants are single objects. Equality is by reference, so test with `is` or
     * against that object.
     */
    object UnknownNetwork : NetworkType2("unknown")

    object NotConnectedNetwork : NetworkType2("notConnected")

    object VpnNetwork : NetworkType2("VPN")

    object EthernetNetwork : NetworkType2("ethernet")
}
