package app.device

/**
 * Each subtype passes a fixed type tag. Only "VPN" is upper case, so compare tags exactly.
 */
internal sealed class NetworkType2 constructor(val type: String) {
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
     * Stateless variants share one instance. Equality is by reference, so test with `is` or
     * against that instance.
     */
    class UnknownNetwork : NetworkType2("unknown") {
        internal companion object {
            val instance: UnknownNetwork = UnknownNetwork()
        }
    }

    class NotConnectedNetwork : NetworkType2("notConnected") {
        internal companion object {
            val instance: NotConnectedNetwork = NotConnectedNetwork()
        }
    }

    class VpnNetwork : NetworkType2("VPN") {
        internal companion object {
            val instance: VpnNetwork = VpnNetwork()
        }
    }

    class EthernetNetwork : NetworkType2("ethernet") {
        internal companion object {
            val instance: EthernetNetwork = EthernetNetwork()
        }
    }
}
