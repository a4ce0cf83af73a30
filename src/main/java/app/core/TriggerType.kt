/*
 * Trigger kinds, serialized under their Json annotation names.
 */
package app.core

import com.squareup.moshi.Json

enum class TriggerType {

    @Json(name = "fcmToken")
    FCM_TOKEN,

    @Json(name = "deepLinkReAttribution")
    DEEPLINK_RE_ATTRIBUTION

}
