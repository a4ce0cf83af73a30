package api

import ir.dorravo.internal.utils.common.di.Provider

object AnalyticsClientProvider : Provider<AnalyticsClient> {
    /**
     * Null until assigned; readers must handle the unset case.
     */
    var instance: AnalyticsClient? = null
}
