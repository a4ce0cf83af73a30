/*
 * Stores analytics events under per-type pending limits and decides when to start posting them.
 * Each accepted event, and the restore of events left from earlier sessions, pushes a PostTrigger
 * onto one relay. Three subscriptions split the triggers by sending strategy: IMMEDIATE ones post
 * at once, while WHENEVER ones post after a debounce or through the configured trigger count.
 * Posting checks the server config and waits for referrer data before handing off to
 * WaitForConfigAction. The upload job runs as unique WorkManager work whose delay grows with a
 * persisted retry count.
 */
package ir.dorravo.messaging

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import api.AnalyticsClient
import app.core.Event
import app.core.EventAction
import app.core.EventStore
import app.core.EventType
import app.core.ParcelStamper
import app.core.PendingEventLogger
import app.core.SendingStrategy
import app.core.WaitForConfigAction
import com.squareup.moshi.JsonDataException
import ir.dorravo.UserIdManager
import ir.dorravo.internal.MetrixGlobalLifecycle
import ir.dorravo.internal.MetrixMoshi
import ir.dorravo.internal.MetrixStorage
import ir.dorravo.internal.ServerConfig
import ir.dorravo.internal.log.Mlog
import ir.dorravo.internal.utils.common.millis
import ir.dorravo.internal.utils.common.secondsExponentialBackoff
import ir.dorravo.internal.utils.common.rx.PublishRelay
import ir.dorravo.internal.utils.common.rx.justDo
import ir.dorravo.referrer.internal.ReferrerLifecycle
import java.io.IOException
import java.util.concurrent.TimeUnit

class EventsPostManager(
    internal val eventStore: EventStore,
    internal val parcelStamper: ParcelStamper,
    internal val serverConfig: ServerConfig,
    internal val analyticsClient: AnalyticsClient,
    internal val userIdManager: UserIdManager,
    internal val context: Context,
    internal val globalLifecycle: MetrixGlobalLifecycle,
    internal val referrerLifecycle: ReferrerLifecycle,
    metrixStorage: MetrixStorage,
    moshi: MetrixMoshi
) {
    /**
     * Carries one trigger per stored or restored batch of events, and every subscription in
     * subscribeToEvents reads from it.
     */
    private val eventsRelay = PublishRelay<PostTrigger>()
    /**
     * Kept in MetrixStorage so the backoff delay in scheduleEventsPoster survives process
     * restarts; it starts at 0.
     */
    internal var parcelPostRetryCount: Int by metrixStorage.storedInt("parcel-post-retry-count", 0)
        private set
    internal val parcelAdapter = lazy { moshi.adapter(Parcel::class.java) }

    init {
        // The subscriptions are made before the restore is registered, so the trigger it accepts
        // has listeners.
        subscribeToEvents()

        /**
         * In pre-init, we pull all pending events from previous sessions that were not posted,
         * so that they can be posted early in the app's lifecycle.
         */
        globalLifecycle.waitForPreInit {
            // A null priority means there is nothing to post, and no trigger is sent.
            var priority: SendingStrategy? = null
            try {
                val events = mutableListOf<Event>()
                val keysToClear = mutableListOf<String>()
                // Every preferences key is treated as the id of one persisted event.
                val allWrapperKeys = eventStore.preferences.all.keys
                if (allWrapperKeys.isNotEmpty()) {
                    // A non-empty store starts at WHENEVER, and restored events with a higher
                    // priority raise it.
                    priority = SendingStrategy.WHENEVER
                    for (wrapperId in allWrapperKeys) {
                        // Missing or blank entries are skipped without being cleared.
                        val eventJson = eventStore.preferences.getString(wrapperId, "") ?: continue
                        if (eventJson.isBlank()) continue
                        val ev = try {
                            eventStore.eventAdapter.fromJson(eventJson)
                        } catch (e: Exception) {
                            // Only parse failures drop an entry. Any other exception goes to the
                            // outer catch and cancels the whole restore.
                            when (e) {
                                is IOException, is JsonDataException -> {
                                    Mlog.warn(
                                        "EventStore",
                                        "Unable to recover persisted event",
                                        e,
                                        "Event Data" to eventJson
                                    )
                                    keysToClear.add(wrapperId)
                                    null
                                }
                                else -> throw e
                            }
                        }
                        if (ev != null) {
                            events.add(ev)
                            // Restored events are counted per type, so the limits in storeEvent
                            // include them.
                            eventStore.increasePendingCount(ev.type)
                            if (priority == null || ev.sendPriority > priority) {
                                priority = ev.sendPriority
                            }
                        }
                    }
                    eventStore.pendingChanges.addAll(events)
                    // Restored ids are marked so that storeEvent rejects a new event with the same
                    // id as a duplicate.
                    eventStore.invalidIds.addAll(events.map { it.id })

                    Mlog.debug(
                        "EventStore",
                        "Restored ${allWrapperKeys.size} pending events, will schedule with priority $priority",
                        "Event Types" to events.groupBy { it.type }.map { it.key to it.value.size }.toMap()
                    )
                    keysToClear.forEach {
                        // Unreadable entries are removed through the store's change relay, not
                        // directly from preferences.
                        eventStore.changesRelay.accept(EventAction.RemoveEvent(it))
                    }
                    // If every key failed to parse (for example, 3 keys with 3 failures), no
                    // trigger is sent.
                    if (keysToClear.size == allWrapperKeys.size) {
                        priority = null
                    }
                }
            } catch (e: Exception) {
                // Wraps the failure so the log shows it came from the restore step.
                Mlog.error("Event", EventRestoreException(e))
                priority = null
            }
            if (priority != null) {
                eventsRelay.accept(PostTrigger(priority))
            }
        }
    }

    /**
     * Rejects duplicate ids and types that are over their pending limit. Otherwise it records the
     * event in memory, persists it and bumps its type count. Only an accepted event emits a
     * trigger.
     */
    internal fun storeEvent(event: Event) =
        eventStore.let { store ->
            var storageSuccess: Boolean
            if (store.invalidIds.contains(event.id)) {
                Mlog.error(
                    "EventStore",
                    "Attempted to store event with duplicate id",
                    "Event" to store.eventAdapter.toJson(event)
                )
                storageSuccess = false
            } else {
                val type = event.type
                val existingCount = store.pendingCounts[type] ?: 0
                // REVENUE uses the custom-event limit. For example, with a limit of 100 and 100
                // pending, the 101st event is rejected.
                val limit = when (type) {
                    EventType.SESSION_START -> store.metrixConfig.serverConfig.config.maxPendingSessionStart
                    EventType.SESSION_STOP -> store.metrixConfig.serverConfig.config.maxPendingSessionStop
                    EventType.CUSTOM -> store.metrixConfig.serverConfig.config.maxPendingCustom
                    EventType.METRIX_MESSAGE -> store.metrixConfig.serverConfig.config.maxPendingMetrixMessage
                    EventType.REVENUE -> store.metrixConfig.serverConfig.config.maxPendingCustom
                }

                // If we have too many events of the same type over the max limit, reject the event
                if (existingCount >= limit) {
                    // Repeated rejections are aggregated under one key within a 500 ms window, not
                    // logged one by one.
                    Mlog.warn
                        .message("Ignoring event with type $type, too many events of this type are already pending")
                        .withTag("EventStore")
                        .withData("Pending Count", store.pendingCounts[type])
                        .aggregate(
                            "event_type_limit",
                            millis(500L),
                            PendingEventLogger(event, store)
                        )
                        .log()
                    storageSuccess = false
                } else {
                    // The id is marked as taken before the event is persisted, so a repeat of this
                    // id is caught by the check above.
                    store.pendingChanges.add(event)
                    storageSuccess = true
                    store.invalidIds.add(event.id)
                    store.storeEvent(event)
                    store.increasePendingCount(type)
                }
            }
            if (storageSuccess) {
                eventsRelay.accept(PostTrigger(event.sendPriority))
            }
        }

    private fun subscribeToEvents() {
        // The three subscriptions all read the same relay, and this one posts each IMMEDIATE
        // trigger at once.
        eventsRelay
            .filter(ImmediateSendFilter)
            .justDo { triggerPost() }

        // Posts once WHENEVER triggers have stopped arriving for the configured throttle time.
        eventsRelay
            .filter(WheneverDebounceFilter)
            .debounce(serverConfig.config.eventsPostThrottleTime)
            .justDo { triggerPost() }

        // The count is read once at subscription time, so later config changes do not affect it.
        val postTriggerConfig = serverConfig.config.eventsPostTriggerCount
        eventsRelay
            .filter(WheneverTriggerFilter)
            .emitEvery(postTriggerConfig)
            .justDo { triggerPost() }
    }

    /**
     * Required network type is CONNECTED. REPLACE swaps out any queued run of this unique work, so
     * only one poster is pending. The delay comes from secondsExponentialBackoff with a base of 10
     * and the current retry count.
     */
    internal fun scheduleEventsPoster() {
        val posterTask = OneTimeWorkRequest.Builder(EventsPosterTask::class.java)
            .setInitialDelay(
                secondsExponentialBackoff(10, parcelPostRetryCount).toSeconds(),
                TimeUnit.SECONDS
            )
            .setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
            ).addTag("metrix_events_sender_task")
            .addTag("metrix")
        WorkManager.getInstance(context)
            .beginUniqueWork("metrix_events_sender_task", ExistingWorkPolicy.REPLACE, posterTask.build())
            .enqueue()
    }

    /**
     * The config status is checked first. The rest of the post then waits in WaitForConfigAction
     * until referrer data is available.
     */
    private fun triggerPost() {
        serverConfig.checkConfigStatus()
        // Wait for referrer data
        referrerLifecycle.waitForReferrerData(callback = WaitForConfigAction(this))
    }

    /**
     * Writing the property persists the value, which changes the next scheduled delay.
     */
    internal fun setParcelPostRetryCount(value: Int) {
        parcelPostRetryCount = value
    }

    internal object ImmediateSendFilter : (PostTrigger) -> Boolean {
        override fun invoke(postTrigger: PostTrigger): Boolean {
            return postTrigger.sendPriority == SendingStrategy.IMMEDIATE
        }
    }

    /**
     * Has the same test as WheneverTriggerFilter, so every WHENEVER trigger feeds both the
     * debounce path and the count path.
     */
    internal object WheneverDebounceFilter : (PostTrigger) -> Boolean {
        override fun invoke(postTrigger: PostTrigger): Boolean {
            return postTrigger.sendPriority == SendingStrategy.WHENEVER
        }

    }

    internal object WheneverTriggerFilter : (PostTrigger) -> Boolean {
        override fun invoke(postTrigger: PostTrigger): Boolean {
            return postTrigger.sendPriority == SendingStrategy.WHENEVER
        }
    }

    /**
     * Carries only the sending strategy, which is all the filters look at.
     */
    internal class PostTrigger(val sendPriority: SendingStrategy)
}
