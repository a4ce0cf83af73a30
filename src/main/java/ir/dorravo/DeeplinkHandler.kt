/*
 * Checks how an activity was launched. For a view intent whose URI carries a non-empty
 * metrix_token query value, it queues a deeplink re-attribution system event and clears the stored
 * attribution flag. Only the ACTION_VIEW path with non-null intent data reaches the token logic;
 * normal launches are only logged.
 */
package ir.dorravo

import android.app.Activity
import android.content.Intent
import android.net.Uri
import app.core.SendingStrategy
import app.core.TriggerType
import ir.dorravo.internal.log.Mlog
import ir.dorravo.internal.utils.common.IdGenerator
import ir.dorravo.internal.utils.common.now
import ir.dorravo.messaging.SystemEvent

class DeeplinkHandler(private val manager: AttributionManager) : (Activity) -> Unit {
    override fun invoke(activity: Activity) {
        val action = activity.intent.action
        var data: Uri? = null
        if (action != null && action == Intent.ACTION_VIEW) {
            // intent.data may still be null here, in which case the logged value is the text null.
            Mlog.debug("Session", "activity launched by a deeplink", "action" to action, "data" to activity.intent.data.toString())
            data = activity.intent.data
            if (data == null) {
                Mlog.debug("Session", "deeplink intent data was null")
            }
        } else {
            Mlog.debug("Session", "activity launched normally")
        }
        data?.let { uri ->
            Mlog.trace("Attribution", "Triggering re-attribution due to deeplink launch.", "uri" to uri.toString())
            Mlog.trace("Attribution", "Extracting metrix token and calling for re-attribution", "uri" to uri.toString())
            // do not receive any metrix token if the Schema is Opaque
            if (!uri.isOpaque) {
                uri.getQueryParameter("metrix_token")?.let { metrixToken ->
                    val attributeValidator = manager.attributeValidator
                    // For example, a query with metrix_token=abc stores an event whose data maps
                    // metrix_token to abc, plus the last session end time in milliseconds as text.
                    if (metrixToken.isNotEmpty()) {
                        Mlog.info("Attribution", "Deeplink received. Calling for reAttribution")
                        attributeValidator.postOffice.storeEvent(
                            SystemEvent(
                                id = IdGenerator.generateId(),
                                time = now(),
                                sendPriority = SendingStrategy.WHENEVER,
                                messageName = TriggerType.DEEPLINK_RE_ATTRIBUTION,
                                data = mapOf(
                                    "metrix_token" to metrixToken,
                                    "last_session" to attributeValidator.lastSessionHolder.lastSessionEndTime.toMillis().toString()
                                ),
                                connectionType = attributeValidator.networkInfoHelper.getNetworkType().type
                            )
                        )
                    }
                    // Runs whenever the parameter is present, even if it is empty, so the manager
                    // then treats attribution as not yet retrieved.
                    manager.attributionRetrieved = false
                }
            }
        }
    }
}
