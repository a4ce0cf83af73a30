package api

import ir.dorravo.internal.utils.common.di.Provider

/**
 * Holds the single client; get throws a NullPointerException until instance is assigned.
 */
object AnalyticsClientProvider : Provider<AnalyticsClient> {
    @JvmField
    var instance: AnalyticsClient? = null

    override fun get(): AnalyticsClient = instance!!
}
