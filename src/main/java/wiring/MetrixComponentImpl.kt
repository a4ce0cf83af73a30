/*
 * Fulfils the module component by forwarding each request to a provider or to a component held in
 * ComponentRegistry. It also fills the fields of task objects passed to the inject methods.
 * Nothing is cached here, so every call asks its source again. Calls that read ComponentRegistry
 * need the matching lateinit component set first, or they fail with an uninitialized-property
 * error.
 */
package wiring

import app.core.AttributeValidator
import app.core.AttributeValidatorProvider
import app.core.MessagingServiceProvider
import app.device.AdIdentifiers
import app.device.AdIdentifiersProvider
import app.device.DeviceInfoCollector
import app.device.DeviceInfoCollectorProvider
import app.device.LocationResolver
import app.device.LocationResolverProvider
import app.device.NetworkInfoHelper
import app.device.NetworkInfoHolder
import app.device.TelephonyHelper
import app.device.TelephonyHelperHolder
import ir.dorravo.AttributionManager
import ir.dorravo.AttributionManagerProvider
import ir.dorravo.DeferredDeeplinkHandler
import ir.dorravo.DeferredDeeplinkHandlerProvider
import ir.dorravo.Metrix
import ir.dorravo.MetrixProvider
import ir.dorravo.SdkSignatureDecoder
import ir.dorravo.SdkSignatureProvider
import ir.dorravo.SdkState
import ir.dorravo.SdkStateProvider
import ir.dorravo.UserIdManager
import ir.dorravo.UserIdManagerProvider
import ir.dorravo.internal.MetrixMoshi
import ir.dorravo.internal.utils.common.ApplicationInfoHelper
import ir.dorravo.internal.utils.common.DeviceInfoHelper
import ir.dorravo.messaging.EventsPosterTask
import ir.dorravo.referrer.Referrer
import ir.dorravo.session.SessionEndDetectorTask
import session.SessionFlowProvider
import session.SessionState
import session.SessionStateProvider

internal class MetrixComponentImpl : ModuleComponent {

    /**
     * Like provideMoshi, this is not declared by ModuleComponent, so callers need the concrete
     * class to reach it.
     */
    fun provideMetrix(): Metrix = MetrixProvider.get()

    fun provideMoshi(): MetrixMoshi = ComponentRegistry.metrixInternalComponent.metrixMoshi()

    //region Module Component Implementation
    override fun provideUserIdManager(): UserIdManager = UserIdManagerProvider.get()

    override fun provideAttributionManager(): AttributionManager = AttributionManagerProvider.get()

    /**
     * This is a getter, so each read goes back to the registry rather than holding on to the
     * helper.
     */
    override val applicationInfoHelper: ApplicationInfoHelper get() = ComponentRegistry.metrixInternalComponent.applicationInfoHelper()

    override fun provideNetworkInfoHelper(): NetworkInfoHelper = NetworkInfoHolder.get()

    override fun provideDeviceInfoCollector(): DeviceInfoCollector = DeviceInfoCollectorProvider.get()

    override val deviceInfoHelper: DeviceInfoHelper get() = ComponentRegistry.metrixInternalComponent.deviceInfoHelper()

    override fun provideAdIdentifiers(): AdIdentifiers = AdIdentifiersProvider.get()

    override fun provideLocationResolver(): LocationResolver = LocationResolverProvider.get()

    /**
     * A new TelephonyHelperHolder is constructed on each call before get is asked.
     */
    override fun provideTelephonyHelper(): TelephonyHelper = TelephonyHelperHolder().get()

    override fun provideSdkSignatureDecoder(): SdkSignatureDecoder = SdkSignatureProvider.get()

    override fun provideAttributeValidator(): AttributeValidator = AttributeValidatorProvider.get()

    override fun provideSessionState(): SessionState = SessionStateProvider.get()

    override fun provideSdkState(): SdkState = SdkStateProvider.get()

    override fun provideDeferredDeeplinkHandler(): DeferredDeeplinkHandler = DeferredDeeplinkHandlerProvider.get()

    /**
     * Needs ComponentRegistry.referrerComponent to be set first.
     */
    override fun getReferrer(): Referrer = ComponentRegistry.referrerComponent.referrer()

    // Injections
    override fun injectSessionEndDetector(sessionEndDetectorTask: SessionEndDetectorTask) {
        // Both fields are set on the given task. The app state comes from the lifecycle component,
        // which must already be registered.
        sessionEndDetectorTask.sessionFlow = SessionFlowProvider.get()
        sessionEndDetectorTask.appState = ComponentRegistry.lifecycleComponent.appState()
    }

    override fun injectEventsPoster(eventsPosterTask: EventsPosterTask) {
        // The task's postOffice comes from MessagingServiceProvider, the same source that
        // AttributeValidatorProvider uses.
        eventsPosterTask.postOffice = MessagingServiceProvider.get()
    }
    //endregion
}
