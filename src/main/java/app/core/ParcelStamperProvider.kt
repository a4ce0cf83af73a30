/*
 * Lazily creates one ParcelStamper on the first get call and reuses it afterwards.
 */
package app.core

import ir.dorravo.internal.utils.common.di.Provider

object ParcelStamperProvider : Provider<ParcelStamper> {
    private lateinit var instance: ParcelStamper

    override fun get(): ParcelStamper {
        if (!::instance.isInitialized) {
            instance = ParcelStamper()
        }
        return instance
    }
}
