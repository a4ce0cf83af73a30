/*
 * Lists what this module exposes: accessors for shared helpers and managers, plus two inject
 * methods that set dependencies on already-built task objects. It extends MetrixModuleComponent,
 * and MetrixComponentImpl is the implementation that fills in each member.
 */
package wiring

import app.core.AttributeValidator
import app.device.AdIdentifiers
import app.device.DeviceInfoCollector
import app.device.LocationResolver
import app.device.NetworkInfoHelper
import app.device.TelephonyHelper
import ir.dorravo.AttributionManager
import ir.dorravo.DeferredDeeplinkHandler
import ir.dorravo.SdkSignatureDecoder
import ir.dorravo.SdkState
import ir.dorravo.UserIdManager
import ir.dorravo.internal.init.MetrixModuleComponent
import ir.dorravo.internal.utils.common.ApplicationInfoHelper
import ir.dorravo.internal.utils.common.DeviceInfoHelper
import ir.dorravo.messaging.EventsPosterTask
import ir.dorravo.referrer.Referrer
import ir.dorravo.session.SessionEndDetectorTask
import session.SessionState

/**
 * Stores all module component's references in a single place.
 */
internal interface ModuleComponent : MetrixModuleComponent {

    fun provideUserIdManager(): UserIdManager

    fun provideAttributionManager(): AttributionManager

    /**
     * Declared as properties, so implementations may compute them on each read, as
     * MetrixComponentImpl does.
     */
    val applicationInfoHelper: ApplicationInfoHelper

    fun provideNetworkInfoHelper(): NetworkInfoHelper

    fun provideDeviceInfoCollector(): DeviceInfoCollector

    val deviceInfoHelper: DeviceInfoHelper

    fun provideAdIdentifiers(): AdIdentifiers

    fun provideLocationResolver(): LocationResolver

    fun provideTelephonyHelper(): TelephonyHelper

    fun provideSdkSignatureDecoder(): SdkSignatureDecoder

    fun provideAttributeValidator(): AttributeValidator

    fun provideSessionState(): SessionState

    fun provideSdkState(): SdkState

    fun provideDeferredDeeplinkHandler(): DeferredDeeplinkHandler

    fun getReferrer(): Referrer

    // injections
    fun injectSessionEndDetector(sessionEndDetectorTask: SessionEndDetectorTask)

    /**
     * The task is changed in place, and nothing is returned.
     */
    fun injectEventsPoster(eventsPosterTask: EventsPosterTask)
}
