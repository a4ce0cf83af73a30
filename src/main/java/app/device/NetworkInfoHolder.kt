/*
 * Global slot for a NetworkInfoHelper; get throws unless instance was assigned first.
 */
package app.device

import ir.dorravo.internal.utils.common.di.Provider

object NetworkInfoHolder : Provider<NetworkInfoHelper> {

    @JvmField
    var instance: NetworkInfoHelper? = null

    override fun get(): NetworkInfoHelper = instance!!
}
