/*
 * Builds a single AttributeValidator on the first get call, using the other providers and the
 * component registry, then returns that same instance. ComponentRegistry.metrixInternalComponent
 * must be set before that first call.
 */
package app.core

import app.device.NetworkInfoHolder
import ir.dorravo.SdkStateProvider
import ir.dorravo.internal.utils.common.di.Provider
import session.LastSessionEndTimeProvider
import session.SessionStateProvider
import wiring.ComponentRegistry

object AttributeValidatorProvider : Provider<AttributeValidator> {

    private lateinit var instance: AttributeValidator

    override fun get(): AttributeValidator {
        // The collaborators are fixed when the instance is first created.
        if (!::instance.isInitialized) {
            instance = AttributeValidator(
                MessagingServiceProvider.get(),
                SessionStateProvider.get(),
                ComponentRegistry.metrixInternalComponent.serverConfig(),
                SdkStateProvider.get(),
                LastSessionEndTimeProvider.get(),
                NetworkInfoHolder.get()
            )
        }
        return instance
    }

}
