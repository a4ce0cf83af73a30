/*
 * Pairs a parcel id with its stored events and writes them as a JSON object with an "id" and an
 * "events" array, each event written by Moshi's StoredEvent adapter. The adapter only writes, and
 * subclasses may override writeEvents.
 */
package ir.dorravo.messaging

import app.core.StoredEvent
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

open class Parcel(
    val parcelId: String,
    val events: List<StoredEvent>
) {
    open class Adapter(val moshi: Moshi) : JsonAdapter<Parcel>() {

        final override fun fromJson(reader: JsonReader?): Parcel? {
            throw NotImplementedError("Parcel Json parsing is not supported")
        }

        final override fun toJson(writer: JsonWriter?, parcel: Parcel?) {
            if (writer == null) return
            writer.beginObject()
            // A null parcel still produces an empty object, while a null writer produces nothing.
            parcel?.run {
                writer.name("id").value(parcelId)
                writeEvents(moshi, writer)
            }
            writer.endObject()
        }
    }

    open fun writeEvents(moshi: Moshi, writer: JsonWriter) {
        val eventAdapter = moshi.adapter(StoredEvent::class.java)
        writer.name("events")
        writer.beginArray()
        events.forEach { eventAdapter.toJson(writer, it) }
        writer.endArray()
    }
}
