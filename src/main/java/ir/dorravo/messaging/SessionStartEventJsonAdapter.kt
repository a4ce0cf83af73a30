/*
 * Converts SessionStartEvent to and from a JSON object with seven keys, handing each value to a
 * Moshi adapter created once when the class is built. fromJson matches key names against options
 * by index and keeps each value in a nullable local. It rejects explicit JSON nulls as they are
 * read, then rejects any required key that never appeared. Only "type" may be absent: a bitmask
 * records whether it was read, and that bitmask picks either the primary constructor or a
 * default-argument constructor that is found by reflection and cached across calls. toJson writes
 * all seven keys in a fixed order, sending the property time out under the key "timestamp".
 */
package ir.dorravo.messaging

import app.core.EventType
import app.core.SendingStrategy
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull
import ir.dorravo.MoshiAdapters
import ir.dorravo.internal.utils.common.Time
import java.lang.reflect.Constructor

class SessionStartEventJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SessionStartEvent>() {
    /**
     * Order is significant: selectName returns the position in this list, so index 4 is
     * "timestamp" and index 6 is "connectionType"; reordering these names means renumbering the
     * when branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("type", "id", "sessionId",
            "sessionNum", "timestamp", "sendPriority", "connectionType")

    private val eventTypeAdapter: JsonAdapter<EventType> = MoshiAdapters.adapter(moshi, EventType::class.java,
            "type", "moshi.adapter(EventType:\u2026      emptySet(), \"type\")")

    private val stringAdapter: JsonAdapter<String> = MoshiAdapters.adapter(moshi, String::class.java,
            "id", "moshi.adapter(String::cl\u2026, emptySet(),\n      \"id\")")

    private val intAdapter: JsonAdapter<Int> = MoshiAdapters.adapter(moshi, Int::class.java,
            "sessionNum", "moshi.adapter(Int::class\u2026et(),\n      \"sessionNum\")")

    private val timeAdapter: JsonAdapter<Time> = MoshiAdapters.adapter(moshi, Time::class.java,
            "time", "moshi.adapter(Time::clas\u2026java, emptySet(), \"time\")")

    private val sendPriorityAdapter: JsonAdapter<SendingStrategy>
            = MoshiAdapters.adapter(moshi, SendingStrategy::class.java, "sendPriority",
            "moshi.adapter(SendPriori\u2026ptySet(), \"sendPriority\")")

    @Volatile
    private var constructorRef: Constructor<SessionStartEvent>? = null

    /**
     * 39 is only the builder's initial capacity; the result is
     * GeneratedJsonAdapter(SessionStartEvent).
     */
    override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("SessionStartEvent").append(')') }

    override fun fromJson(reader: JsonReader): SessionStartEvent? {
        var type: EventType? = null
        var id: String? = null
        var sessionId: String? = null
        var sessionNum: Int? = null
        var time: Time? = null
        var sendPriority: SendingStrategy? = null
        var connectionType: String? = null
        // Bit 0 is cleared once "type" is read; otherwise the default-argument constructor supplies it.
        var i = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Keys not in options are skipped along with their values, so extra fields in
                    // the input are ignored.
                    reader.skipName()
                    reader.skipValue()
                }
                // A JSON null for any known key throws at once through unexpectedNull as a
                // JsonDataException; whether a key is absent is only checked after the object
                // ends.
                0 -> {
                    type = eventTypeAdapter.fromJson(reader) ?: throw unexpectedNull("type", "type",
                            reader)
                    // Masking with 0xfffffffe turns -1 into -2 and leaves every other bit set.
                    i = i and 0xfffffffe.toInt()
                }
                1 -> id = stringAdapter.fromJson(reader) ?: throw unexpectedNull("id", "id", reader)
                2 -> sessionId = stringAdapter.fromJson(reader) ?: throw unexpectedNull("sessionId",
                        "sessionId", reader)
                3 -> sessionNum = intAdapter.fromJson(reader) ?: throw unexpectedNull("sessionNum",
                        "sessionNum", reader)
                // The JSON key is "timestamp" but the property is time; both names are passed so
                // the error message can report each one.
                4 -> time = timeAdapter.fromJson(reader) ?: throw unexpectedNull("time", "timestamp",
                        reader)
                5 -> sendPriority = sendPriorityAdapter.fromJson(reader)
                        ?: throw unexpectedNull("sendPriority", "sendPriority", reader)
                6 -> connectionType = stringAdapter.fromJson(reader)
                        ?: throw unexpectedNull("connectionType", "connectionType", reader)
            }
        }
        reader.endObject()
        // -2 means "type" was present, so no default is needed and the primary constructor is
        // called directly; the cast cannot fail, since bit 0 is cleared only after type is
        // assigned.
        if (i == -2) {
            return SessionStartEvent(
                type = type as EventType,
                id = id ?: throw missingProperty("id", "id", reader),
                sessionId = sessionId ?: throw missingProperty("sessionId", "sessionId", reader),
                sessionNum = sessionNum ?: throw missingProperty("sessionNum", "sessionNum", reader),
                time = time ?: throw missingProperty("time", "timestamp", reader),
                sendPriority = sendPriority ?: throw missingProperty("sendPriority", "sendPriority",
                        reader),
                connectionType = connectionType ?: throw missingProperty("connectionType",
                        "connectionType", reader)
            )
        } else {
            var localConstructor = constructorRef
            if (localConstructor == null) {
                // The parameter list matches the Kotlin synthetic constructor: the seven
                // properties, then an Int bitmask of which defaults to apply, then a
                // DefaultConstructorMarker.
                localConstructor = SessionStartEvent::class.java.getDeclaredConstructor(
                        EventType::class.java,
                        String::class.java,
                        String::class.java,
                        Int::class.javaPrimitiveType,
                        Time::class.java,
                        SendingStrategy::class.java,
                        String::class.java,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER)
                this.constructorRef = localConstructor
            }
            // Passing i, which is -1 when "type" is absent, makes the constructor take type from
            // its default even though null is passed in that slot; missing required keys still
            // throw here.
            return localConstructor!!.newInstance(
                    type,
                    id ?: throw missingProperty("id", "id", reader),
                    sessionId ?: throw missingProperty("sessionId", "sessionId", reader),
                    sessionNum ?: throw missingProperty("sessionNum", "sessionNum", reader),
                    time ?: throw missingProperty("time", "timestamp", reader),
                    sendPriority
                            ?: throw missingProperty("sendPriority", "sendPriority", reader),
                    connectionType
                            ?: throw missingProperty("connectionType", "connectionType", reader),
                    i,
                    null)
        }
    }

    override fun toJson(writer: JsonWriter, value: SessionStartEvent?) {
        // Null values are refused; callers that need null written out wrap this adapter with
        // nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        eventTypeAdapter.toJson(writer, value.type)
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("sessionId")
        stringAdapter.toJson(writer, value.sessionId)
        writer.name("sessionNum")
        intAdapter.toJson(writer, value.sessionNum)
        writer.name("timestamp")
        timeAdapter.toJson(writer, value.time)
        writer.name("sendPriority")
        sendPriorityAdapter.toJson(writer, value.sendPriority)
        writer.name("connectionType")
        stringAdapter.toJson(writer, value.connectionType)
        writer.endObject()
    }
}
