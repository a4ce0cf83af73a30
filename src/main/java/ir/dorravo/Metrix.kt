/*
 * Public entry object that wires the SDK together and queues the app's calls. initialize fills the
 * component registry and each provider's instance in dependency order, ties session and
 * attribution handling to activity lifecycle events, waits for referrer data to route deferred
 * deeplinks, and then posts pre-init completion. The tracking and listener methods return at once
 * and post their work to the single background thread, so it runs in call order after what
 * initialize queued there.
 */
package ir.dorravo

import android.app.Application
import api.AnalyticsClient
import api.AnalyticsClientProvider
import app.core.EventStore
import app.core.EventStoreProvider
import app.core.MessagingServiceProvider
import app.device.KeyValueStore
import app.device.NetworkInfoHelper
import app.device.NetworkInfoHolder
import app.device.TelephonyHelper
import app.device.TelephonyHelperHolder
import device.oaid.BinderConnection
import device.oaid.BinderConnectionProvider
import device.oaid.IdentifierFetcherProvider
import device.oaid.OpenDeviceIdentifierFetcher
import ir.dorravo.internal.DatabaseComponents
import ir.dorravo.internal.DatabaseComponentsProvider
import ir.dorravo.internal.LifecycleComponents
import ir.dorravo.internal.LifecycleComponentsProvider
import ir.dorravo.internal.MetrixInternals
import ir.dorravo.internal.ServerConfigHolder
import ir.dorravo.internal.ServerConfigProvider
import ir.dorravo.internal.StringStore
import ir.dorravo.internal.cpuExecutor
import ir.dorravo.internal.di.MetrixInternalComponent
import ir.dorravo.internal.utils.common.di.Provider
import ir.dorravo.internal.utils.common.rx.justDo
import ir.dorravo.lifecycle.di.LifecycleComponent
import ir.dorravo.messaging.RevenueCurrency
import ir.dorravo.referrer.di.ReferrerComponent
import ir.dorravo.session.SessionIdListener
import ir.dorravo.session.SessionNumberListener
import session.ActivityDurationErrorHandler
import session.ActivityDurationUpdater
import session.ActivityResumeHandler
import session.ActivityResumeListener
import session.ActivityResumeListenerProvider
import session.BooleanNegator
import session.BooleanUnboxer
import session.CancelSessionEndDetector
import session.LastSessionEndTimeHolder
import session.LastSessionEndTimeProvider
import session.ScheduleSessionEndDetector
import session.SessionFlowProvider
import session.SessionResumeErrorHandler
import session.SessionState
import session.SessionStateProvider
import wiring.ComponentRegistry
import wiring.MetrixComponentImpl
import wiring.ModuleComponent

/**
 * The SDK's public entry. The app calls initialize once, from Application.onCreate, before any
 * other call.
 */
object Metrix {
    @JvmStatic
    fun initialize(application: Application, appId: String) {
        // Set first, so it is already in place when the components below are created.
        StringStore.appId = appId
        val internal = MetrixInternalComponent(application)
        // The registry entries must be assigned before the providers below, which read context and
        // storage from them; ReferrerComponent also takes the internal component.
        ComponentRegistry.metrixInternalComponent = internal
        ComponentRegistry.referrerComponent = ReferrerComponent(application, internal)
        ComponentRegistry.lifecycleComponent = LifecycleComponent(application)
        val storage = ComponentRegistry.referrerComponent.metrixStorage()
        val lifecycle = ComponentRegistry.lifecycleComponent.lifecycle()

        // Must precede the EventStore line, which reads ServerConfigProvider.get() and throws
        // through !! if it is unset.
        ServerConfigProvider.setInstance(ServerConfigHolder(internal.serverConfig()))
        EventStoreProvider.instance = EventStore(ServerConfigProvider.get()!!, internal.metrixMoshi(), application)
        SessionStateProvider.instance = SessionState(storage)
        LastSessionEndTimeProvider.instance = LastSessionEndTimeHolder(storage)
        ActivityResumeListenerProvider.instance = ActivityResumeListener(lifecycle, internal.serverConfig())
        NetworkInfoHolder.instance = NetworkInfoHelper(application)
        TelephonyHelperHolder.instance = TelephonyHelper(application)
        BinderConnectionProvider.instance = BinderConnection(application)
        // Uses the binder connection set on the line before; swapping the two lines makes the !!
        // throw.
        IdentifierFetcherProvider.instance = OpenDeviceIdentifierFetcher(BinderConnectionProvider.instance!!, application)
        LifecycleComponentsProvider.setInstance(LifecycleComponents(application))
        DatabaseComponentsProvider.setInstance(DatabaseComponents(KeyValueStore(application), SessionStateProvider.get()))
        // Authentication yields no Authorization value until a signature is kept.
        AnalyticsClientProvider.instance =
            AnalyticsClient(UserIdManagerProvider.get(), Authentication(SdkSignatureProvider.get()), internal.metrixMoshi())
        MetrixInternals.registerComponent(ModuleComponent::class.java, MetrixComponentImpl())

        // Posting: the manager restores the unsent events of earlier runs at pre-init.
        MessagingServiceProvider.get()

        val sessionFlow = SessionFlowProvider.get()
        // Resume and pause events feed the same session flow, each with its own error handler.
        lifecycle.onActivityResumed().justDo(ActivityResumeHandler(sessionFlow), SessionResumeErrorHandler(sessionFlow))
        lifecycle.onActivityPaused().justDo(ActivityDurationUpdater(sessionFlow), ActivityDurationErrorHandler(sessionFlow))
        // Two filters split the relay into opposite branches, one scheduling the session-end
        // detector and one cancelling it.
        sessionFlow.activityStateRelay.filter(BooleanNegator).justDo(ScheduleSessionEndDetector(sessionFlow))
        sessionFlow.activityStateRelay.filter(BooleanUnboxer).justDo(CancelSessionEndDetector(sessionFlow))

        val attributionManager = AttributionManagerProvider.get()
        lifecycle.onActivityCreated().justDo(DeeplinkHandler(attributionManager))
        // Attribution is requested only once the lifecycle state is reached, and only if none was
        // retrieved before.
        LifecycleComponentsProvider.get()!!.lifecycleState.wait {
            if (!attributionManager.attributionRetrieved) AttributionRequestTask(attributionManager)()
        }

        val deeplinkHandler = DeferredDeeplinkHandlerProvider.get()
        // The deferred deeplink is routed when referrer data arrives, and skipped when the flag
        // held in SDK storage shows one was already launched.
        ComponentRegistry.referrerComponent.referrerLifecycle().waitForReferrerData {
            if (!deeplinkHandler.deferredDeeplinkLaunched) ReferrerDeeplinkAction(deeplinkHandler)()
        }
        ComponentRegistry.referrerComponent.referrer().retrieveReferrerData()
        // Posted rather than run, so it executes on the background thread after initialize returns
        // and before any work queued later.
        cpuExecutor { internal.globalLifecycle().preInitCompleted() }
    }

    @JvmStatic
    @JvmOverloads
    fun newEvent(slug: String, attributes: Map<String, String>? = null) = cpuExecutor(CustomEventSender(slug, attributes))

    @JvmStatic
    @JvmOverloads
    fun newRevenue(slug: String, revenue: Double, currency: RevenueCurrency = RevenueCurrency.IRR, orderId: String? = null) =
        cpuExecutor(RevenueSender(slug, revenue, currency, orderId))

    @JvmStatic
    fun addUserAttributes(attributes: Map<String, String>) = cpuExecutor(UserAttributesAction(attributes))

    @JvmStatic
    fun setStore(storeName: String) = cpuExecutor(StoreValueSetter(storeName))

    /**
     * Throws MetrixException for a secret that does not decode with this app's id.
     */
    @JvmStatic
    fun setAppSecret(secret: String) = AppSecretSetter(secret)()

    /**
     * Throws MetrixException for a version below 1 or a negative part.
     */
    @JvmStatic
    fun setSignature(version: Int, firstPart: Long, secondPart: Long, thirdPart: Long, fourthPart: Long) =
        SdkSignatureSetter(version, firstPart, secondPart, thirdPart, fourthPart)()

    /**
     * Queued like the events, so the listener is set only after earlier queued work has run.
     */
    @JvmStatic
    fun setUserIdListener(listener: UserIdListener) = cpuExecutor(UserIdListenerSetter(listener))

    @JvmStatic
    fun setSessionIdListener(listener: SessionIdListener) = cpuExecutor(SessionIdListenerSetter(listener))

    @JvmStatic
    fun setSessionNumberListener(listener: SessionNumberListener) = cpuExecutor(SessionNumberListenerSetter(listener))

    @JvmStatic
    fun setOnAttributionChangedListener(listener: OnAttributionChangeListener) = cpuExecutor {
        // When obtainComponent or provideAttributionManager yields null, the listener is not set.
        ServiceRegistry.obtainComponent("Unable to set attribution listener")?.provideAttributionManager()?.attributionListener = listener
    }

    /**
     * A deferred deeplink that arrived before the listener is handed to it now.
     */
    @JvmStatic
    fun setOnDeeplinkResponseListener(listener: OnDeeplinkResponseListener) = cpuExecutor {
        ServiceRegistry.obtainComponent("Unable to set deeplink listener")?.provideDeferredDeeplinkHandler()?.run {
            this.listener = listener
            // Replays a deeplink that processReferrer stored while no listener was set: launched
            // stays true then, because launchDeeplink resets it only when a listener exists.
            pendingUri?.takeIf { launched }?.let(::launchDeeplink)
        }
    }
}

/**
 * Exposes the Metrix object through the common Provider interface; every call returns that same
 * object.
 */
internal object MetrixProvider : Provider<Metrix> {
    override fun get() = Metrix
}
