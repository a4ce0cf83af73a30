/*
 * Creates the core's shared objects once per component, and each accessor returns the same
 * instance on every call. ServerConfig receives the MetrixGlobalLifecycle built just before it, so
 * its checkConfigStatus completes the lifecycle that is handed out here.
 */
package ir.dorravo.internal.di

import android.content.Context
import ir.dorravo.internal.MetrixGlobalLifecycle
import ir.dorravo.internal.MetrixMoshi
import ir.dorravo.internal.ServerConfig
import ir.dorravo.internal.utils.common.ApplicationInfoHelper
import ir.dorravo.internal.utils.common.DeviceInfoHelper

/**
 * The SDK core's shared objects.
 */
class MetrixInternalComponent(context: Context) {
    private val moshi = MetrixMoshi()
    private val applicationInfoHelper = ApplicationInfoHelper(context)
    private val deviceInfoHelper = DeviceInfoHelper()
    private val globalLifecycle = MetrixGlobalLifecycle()
    private val serverConfig = ServerConfig(globalLifecycle)

    fun metrixMoshi() = moshi

    fun applicationInfoHelper() = applicationInfoHelper

    fun deviceInfoHelper() = deviceInfoHelper

    fun serverConfig() = serverConfig

    fun globalLifecycle() = globalLifecycle
}
