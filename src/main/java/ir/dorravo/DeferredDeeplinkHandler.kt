/*
 * Turns install-referrer strings into a deferred deeplink and opens it inside this app.
 * processReferrer either decodes a Base64 deeplink carried in the referrer or asks the analytics
 * client for a tracker location keyed by a token, then rewrites that location into a plain scheme
 * URI. Both paths store the URI in pendingUri, set launched and call launchDeeplink.
 * launchDeeplink asks the listener on the UI executor and, if the listener agrees, opens the link
 * from the CPU executor.
 */
package ir.dorravo

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Base64
import api.AnalyticsClient
import ir.dorravo.internal.MetrixStorage
import ir.dorravo.internal.cpuExecutor
import ir.dorravo.internal.log.Mlog
import ir.dorravo.internal.uiExecutor
import ir.dorravo.internal.utils.common.ApplicationInfoHelper
import ir.dorravo.internal.utils.common.getQueryParameter
import ir.dorravo.referrer.Referrer
import ir.dorravo.referrer.internal.ReferrerLifecycle
import ir.dorravo.utils.ResponseCallback
import session.SessionState

internal class DeferredDeeplinkHandler(
        private val sessionState: SessionState,
        private val analyticsClient: AnalyticsClient,
        private val referrerLifecycle: ReferrerLifecycle,
        val referrer: Referrer,
        private val context: Context,
        private val applicationInfoHelper: ApplicationInfoHelper,
        metrixStorage: MetrixStorage
) {
    /**
     * Persisted flag, read and written through deferredDeeplinkLaunched; it becomes true once a
     * deeplink has been handed to a listener.
     */
    private val deeplinkLaunchedStorage = metrixStorage.storedBoolean("deferred_deeplink_called", false)
    var deferredDeeplinkLaunched by deeplinkLaunchedStorage
    var pendingUri: Uri? = null
    /**
     * True from the moment a deeplink is found until a listener receives it, and it stays true
     * when no listener is set.
     */
    var launched: Boolean = false

    var listener: OnDeeplinkResponseListener? = null

    companion object {
        // Captures the path and the scheme of an intent:// tracker location
        private val intentRegex = Regex("intent://(.*)#.*scheme=([^;]*);")

        private fun openDeeplink(handler: DeferredDeeplinkHandler , uri: Uri) {
            Intent(Intent.ACTION_VIEW, uri).apply {
                // The new-task flag is needed because the start comes from a plain Context rather
                // than an Activity; setPackage keeps resolution inside this app.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                setPackage(handler.context.packageName)
            }.let {
                // Starting an intent that no activity matches would throw, so the link is started
                // only when this app declares an activity for it.
                val hasApp = handler.context.packageManager.queryIntentActivities(it, 0).isNotEmpty()
                if (hasApp) {
                    Mlog.info("Deeplink", "Opening deferred deeplink", "deeplink" to uri.toString())
                    handler.context.startActivity(it)
                } else {
                    Mlog.warn("Deeplink", "Unable to open deeplink", "deeplink" to uri.toString())
                }
            }
        }

        fun processReferrer(handler: DeferredDeeplinkHandler, referrerUrl: String) {
            val decoded = Uri.decode(referrerUrl)
            if (decoded == null || !decoded.contains("is_deeplink=true")) return
            val deeplink = decoded.getQueryParameter("metrix_deeplink")?.let {
                // The deeplink is URL-safe Base64 holding UTF-8 text; one that is not is logged and
                // the referrer skipped.
                try {
                    Uri.parse(String(Base64.decode(it, Base64.URL_SAFE), Charsets.UTF_8))
                } catch (e: IllegalArgumentException) {
                    Mlog.error("Deeplink", "Invalid deeplink in referrer", e, "Deeplink" to it)
                    // Because let is inline, this return leaves processReferrer itself.
                    return
                }
            }
            if (deeplink != null) {
                handler.pendingUri = deeplink
                handler.launched = true
                handler.launchDeeplink(deeplink)
            } else {
                // Without an embedded deeplink, the tracker location is resolved from the token
                try {
                    // The token is read from the raw referrer string, while the deeplink parameter
                    // above is read from the decoded text.
                    referrerUrl.getQueryParameter("metrix_token")?.let {
                        handler.analyticsClient.getTrackerLocation(it).enqueue(ResponseCallback("location") { location ->
                            val uri = intentRegex.find(location)?.destructured?.let { (path, scheme) ->
                                "$scheme://$path".let(Uri::parse)
                            } ?: null.also {
                                Mlog.error("Deeplink", "Invalid tracker location provided.", "Location" to location)
                            }
                            uri?.let {
                                handler.pendingUri = it
                                handler.launched = true
                                handler.launchDeeplink(it)
                            }
                        })
                    }
                } catch (e: Exception) {
                    Mlog.error.withError(e).withTag("Deeplink").log()
                }
            }
        }
    }

    /**
     * With no listener set, nothing happens here, so launched stays true and the stored flag is
     * not changed.
     */
    fun launchDeeplink(deeplink: Uri) {
        listener?.also { clientListener ->
            deferredDeeplinkLaunched = true
            launched = false

            uiExecutor {
                // The listener's answer, given on the UI executor, decides whether the link is
                // opened.
                val launch = clientListener.launchReceivedDeeplink(deeplink)

                cpuExecutor {
                    if (launch) {
                        openDeeplink(this, deeplink)
                    }
                }
            }
        }
    }
}
