package ir.dorravo

/**
 * Holds the configured store value and key, an enabled flag and a map of properties.
 */
class SdkState {

    var storeValue: String = ""

    var storeKey: String = ""

    var enabled: Boolean = true

    var properties: LinkedHashMap<String, Any?> = linkedMapOf()

    /**
     * Returns null without calling f when disabled, which matches f itself returning null.
     */
    fun invokeIfEnabled(f: () -> Any?): Any? {
        return if (enabled) f() else null
    }
}
