/*
 * Converts SessionStartParcelEvent to and from a JSON object with the keys type, id, sessionId,
 * sessionNum, timestamp and connectionType. fromJson matches each key to its index in options and
 * reads the value through a delegate adapter for its type. It then either calls the constructor
 * directly or, when type was absent, calls a cached reflective default-argument constructor.
 * toJson writes all six keys in a fixed order through the same delegates, with the time property
 * under the key timestamp.
 */
package ir.dorravo.messaging

import app.core.EventType
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import ir.dorravo.MoshiAdapters
import ir.dorravo.internal.utils.common.Time
import java.lang.reflect.Constructor

class SessionStartParcelEventJsonAdapter(moshi: Moshi) : JsonAdapter<SessionStartParcelEvent>() {
    /**
     * The order of these names fixes the indexes that selectName returns in fromJson, so
     * reordering them means renumbering the when branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("type", "id", "sessionId",
            "sessionNum", "timestamp", "connectionType")

    private val eventTypeAdapter: JsonAdapter<EventType> = MoshiAdapters.adapter(
            moshi, EventType::class.java, "type",
            "moshi.adapter(EventType:…      emptySet(), \"type\")")

    /**
     * One String delegate serves id, sessionId and connectionType.
     */
    private val stringAdapter: JsonAdapter<String> =
            MoshiAdapters.adapter(moshi, String::class.java, "id", "moshi.adapter(String::cl…, emptySet(),\n      \"id\")")

    private val intAdapter: JsonAdapter<Int> =
            MoshiAdapters.adapter(moshi, Int::class.javaPrimitiveType!!, "sessionNum", "moshi.adapter(Int::class…et(),\n      \"sessionNum\")")

    private val timeAdapter: JsonAdapter<Time> =
            MoshiAdapters.adapter(moshi, Time::class.java, "time", "moshi.adapter(Time::clas…java, emptySet(), \"time\")")

    /**
     * The reflective constructor is looked up on first need and then reused. Volatile makes the
     * cached reference visible across threads, but two concurrent first calls may each do the
     * lookup.
     */
    @Volatile
    private var constructorRef: Constructor<SessionStartParcelEvent>? = null

    /**
     * Yields GeneratedJsonAdapter(SessionStartParcelEvent); 45 is only the builder's initial
     * capacity.
     */
    override fun toString(): String =
            StringBuilder(45).append("GeneratedJsonAdapter(").append("SessionStartParcelEvent").append(')').toString()

    override fun fromJson(reader: JsonReader): SessionStartParcelEvent? {
        var type: EventType? = null
        var id: String? = null
        var sessionId: String? = null
        var sessionNum: Int? = null
        var time: Time? = null
        var connectionType: String? = null
        // All bits start set, and a set bit marks a constructor parameter that should take its
        // default. Only bit 0 (type) is ever cleared here.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown keys give -1 and are skipped along with their values. A repeated key
            // overwrites the earlier value. An explicit JSON null for a known key throws at once
            // instead of counting as absent.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    type = eventTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type",
                            "type", reader)
                    // For example, mask -1 becomes -2 here, which is the value tested after
                    // endObject.
                    mask = mask and 1.inv()
                }
                1 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                        reader)
                2 -> sessionId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sessionId",
                        "sessionId", reader)
                3 -> sessionNum = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sessionNum",
                        "sessionNum", reader)
                4 -> time = timeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("time",
                        "timestamp", reader)
                5 -> connectionType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("connectionType",
                        "connectionType", reader)
            }
        }
        // Required fields are checked only after the whole object is consumed, so missingProperty
        // reports a missing one at the reader's final path.
        reader.endObject()
        // Only the type bit cleared: every defaulted field was present, so the plain constructor is used
        if (mask == 1.inv()) {
            return SessionStartParcelEvent(
                    type = type as? EventType ?: throw NullPointerException("null cannot be" +
                            " cast to non-null type ir.dorravo.messaging.EventType"),
                    id = id ?: throw Util.missingProperty("id", "id", reader),
                    sessionId = sessionId ?: throw Util.missingProperty("sessionId",
                            "sessionId", reader),
                    sessionNum = sessionNum ?: throw Util.missingProperty("sessionNum",
                            "sessionNum", reader),
                    time = time ?: throw Util.missingProperty("time", "timestamp", reader),
                    connectionType = connectionType ?: throw Util.missingProperty("connectionType",
                            "connectionType", reader)
            )
        } else {
            // Reached only when type was absent. The lookup lists the six parameter types plus an
            // int mask and DefaultConstructorMarker, which is the shape of the Kotlin
            // default-argument constructor.
            val localConstructor: Constructor<SessionStartParcelEvent> =
                    this.constructorRef ?: SessionStartParcelEvent::class.java.getDeclaredConstructor(
                            EventType::class.java,
                            String::class.java,
                            String::class.java,
                            Int::class.javaPrimitiveType,
                            Time::class.java,
                            String::class.java,
                            Int::class.javaPrimitiveType,
                            Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // Passing mask with bit 0 still set, and null for the marker, makes that constructor
            // apply the default for type. The other five fields must still be present.
            return localConstructor.newInstance(
                    type,
                    id ?: throw Util.missingProperty("id", "id", reader),
                    sessionId ?: throw Util.missingProperty("sessionId", "sessionId",
                            reader),
                    sessionNum ?: throw Util.missingProperty("sessionNum", "sessionNum",
                            reader),
                    time ?: throw Util.missingProperty("time", "timestamp", reader),
                    connectionType ?: throw Util.missingProperty("connectionType", "connectionType",
                            reader),
                    mask,
                    null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: SessionStartParcelEvent?) {
        // Null is rejected here, so callers that need null output must wrap this adapter with
        // nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        this.eventTypeAdapter.toJson(writer, value_.type)
        writer.name("id")
        this.stringAdapter.toJson(writer, value_.id)
        writer.name("sessionId")
        this.stringAdapter.toJson(writer, value_.sessionId)
        writer.name("sessionNum")
        this.intAdapter.toJson(writer, value_.sessionNum)
        // The time property is written under timestamp, matching index 4 in options, so the output
        // reads back through fromJson.
        writer.name("timestamp")
        this.timeAdapter.toJson(writer, value_.time)
        writer.name("connectionType")
        this.stringAdapter.toJson(writer, value_.connectionType)
        writer.endObject()
    }
}
