/*
 * A parcel that keeps the original's id and events and adds a list of stamps. When the events are
 * written, it also adds a "metaData" object with one field per stamp, named by the stamp type.
 */
package app.core

import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import ir.dorravo.messaging.Parcel
import stamp.Stamp

class StampedParcel(parcel: Parcel, val stamps: List<Stamp>) : Parcel(parcel.parcelId, parcel.events) {
    override fun writeEvents(moshi: Moshi, writer: JsonWriter) {
        super.writeEvents(moshi, writer)
        writer.name("metaData")
        writer.beginObject()
        stamps.forEach { stamp ->
            writer.name(stamp.stampType.stampName)
            stamp.writeJson(moshi, writer)
        }
        writer.endObject()
    }
}
