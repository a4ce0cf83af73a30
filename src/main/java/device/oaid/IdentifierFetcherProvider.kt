/*
 * Exposes a shared, settable OpenDeviceIdentifierFetcher slot through its companion, initially
 * null.
 */
package device.oaid

import ir.dorravo.internal.utils.common.di.Provider

class IdentifierFetcherProvider : Provider<OpenDeviceIdentifierFetcher> {
    companion object {
        var instance: OpenDeviceIdentifierFetcher? = null
    }
}
