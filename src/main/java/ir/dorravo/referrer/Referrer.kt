/*
 * Asks Google Play for the install referrer and keeps the answer as JSON in MetrixStorage.
 * retrieveReferrerData skips the connection when a store is already recorded. Otherwise it
 * connects and records either the referrer details or an unavailable marker. It then completes
 * ReferrerLifecycle so waiting code can go on.
 */
package ir.dorravo.referrer

import android.content.Context
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import ir.dorravo.internal.MetrixStorage
import ir.dorravo.internal.log.Mlog
import ir.dorravo.internal.utils.common.Time
import ir.dorravo.internal.utils.common.seconds
import ir.dorravo.referrer.internal.ReferrerLifecycle

data class ReferrerData(
    val availability: Boolean = false,
    val store: String? = null,
    val installBeginTime: Time? = null,
    val referralTime: Time? = null,
    val referrer: String? = null,
)

/**
 * The Google Play install referrer, asked for once and kept in storage; a stored store name means
 * the store was asked.
 */
class Referrer(
    private val context: Context,
    metrixStorage: MetrixStorage,
    private val referrerLifecycle: ReferrerLifecycle,
) {
    /**
     * Read from and written to storage on every access. The default ReferrerData has no store,
     * which means nothing has been recorded yet.
     */
    private var googlePlayReferrer by metrixStorage.storedObject("referrer_google_play", ReferrerData(), ReferrerData::class.java)

    fun getReferrerData(): ReferrerData = googlePlayReferrer

    val allReferrerData: List<ReferrerData>
        get() = listOf(googlePlayReferrer)

    fun retrieveReferrerData() {
        // A recorded store, with or without a referrer, ends the work here and still completes the
        // lifecycle so that waiters run.
        if (googlePlayReferrer.store != null) return referrerLifecycle.referrerDataRetrieved()
        val client = InstallReferrerClient.newBuilder(context).build()
        try {
            client.startConnection(object : InstallReferrerStateListener {
                override fun onInstallReferrerSetupFinished(responseCode: Int) {
                    if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                        // Play gives its timestamps in seconds. They are kept as Time in seconds
                        // and stored as milliseconds through TimeAdapter, so 1000 s is written as
                        // 1000000. If reading the details throws, nothing is stored, store stays
                        // null, and a later call asks again.
                        runCatching { client.installReferrer }.onSuccess { details ->
                            googlePlayReferrer = ReferrerData(
                                availability = true,
                                store = "google_play",
                                installBeginTime = seconds(details.installBeginTimestampSeconds),
                                referralTime = seconds(details.referrerClickTimestampSeconds),
                                referrer = details.installReferrer,
                            )
                        }.onFailure { Mlog.warn("Referrer", "Reading the install referrer failed", it) }
                    } else {
                        Mlog.info("Referrer", "Install referrer is not available", "Response" to responseCode)
                        // Any non-OK code stores a marker that names the store but has
                        // availability false, so later calls return early at the store check.
                        googlePlayReferrer = ReferrerData(store = "google_play")
                    }
                    // After every setup answer, OK or not, the connection is closed and the
                    // lifecycle completed.
                    client.endConnection()
                    referrerLifecycle.referrerDataRetrieved()
                }

                override fun onInstallReferrerServiceDisconnected() = Unit
            })
        } catch (e: Exception) {
            // If startConnection throws, the lifecycle is still completed, without storing
            // anything, so waiters are not held.
            Mlog.warn("Referrer", "Connecting to the install referrer service failed", e)
            referrerLifecycle.referrerDataRetrieved()
        }
    }
}
