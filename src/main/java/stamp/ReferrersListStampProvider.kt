/*
 * Writes the referrers stamp as a JSON array with one object per entry in allReferrerData. Each
 * object holds availability, store, install begin time, referral time and the referrer string. The
 * data is read again on every write, and the component is stored in ReferrersListStamp.metrix. A
 * missing component throws MetrixException before anything is written.
 */
package stamp

import app.device.DataUtils
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import ir.dorravo.internal.MetrixException
import ir.dorravo.internal.MetrixInternals
import wiring.ModuleComponent

internal abstract class ReferrersListStampProvider : Stamp() {
    override fun writeJson(moshi: Moshi, writer: JsonWriter) {
        val moduleComponent = MetrixInternals.getComponent(ModuleComponent::class.java)
        if (moduleComponent != null) {
            ReferrersListStamp.metrix = moduleComponent
            val referrer = moduleComponent.getReferrer()
            val referrerData = referrer.allReferrerData
            val referrerDataMaps = ArrayList<Map<String, Any?>>()
            for (datum in referrerData) {
                referrerDataMaps.add(
                    mapOf(
                        "available" to datum.availability,
                        "store" to datum.store,
                        "ibt" to datum.installBeginTime,
                        "referralTime" to datum.referralTime,
                        "referrer" to datum.referrer
                    )
                )
            }

            // An empty referrer list still produces an empty array, because beginArray and
            // endArray are always emitted.
            writer.beginArray()
            for (map in referrerDataMaps) {
                DataUtils.writeJsonMap(moshi, writer, map)
            }
            writer.endArray()
        } else throw MetrixException("Error trying to retrieve Metrix instance in stamp data provider")
    }
}
