/*
 * Carries campaign attribution fields, which Moshi maps to and from JSON through a generated
 * adapter. Each JSON name matches its property name. Every field is nullable and defaults to null,
 * so absent keys stay null.
 */
package ir.dorravo

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AttributionData(

    @Json(name = "acquisitionAd")
    val acquisitionAd: String? = null,

    @Json(name = "acquisitionAdSet")
    val acquisitionAdSet: String? = null,

    @Json(name = "acquisitionCampaign")
    val acquisitionCampaign: String? = null,

    @Json(name = "acquisitionSource")
    val acquisitionSource: String? = null,

    @Json(name = "acquisitionSubId")
    val acquisitionSubId: String? = null,

    @Json(name = "attributionStatus")
    val attributionStatus: AttributionStatus? = null,

    @Json(name = "trackerToken")
    val trackerToken: String? = null,
)
