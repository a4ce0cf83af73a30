/*
 * Exposes a shared, settable BinderConnection slot through its companion, initially null.
 */
package device.oaid

import ir.dorravo.internal.utils.common.di.Provider

class BinderConnectionProvider : Provider<BinderConnection> {
    companion object {
        var instance: BinderConnection? = null
    }
}
