/*
 * Converts SessionStopParcelEvent to and from a JSON object with Moshi, handing each field to a
 * per-type adapter built once in the constructor. Reading collects the eight keys into nullable
 * locals and throws on a null or missing required value. A bit mask records which defaulted
 * parameters appeared: type at bit 0 and flow at bit 5. When both appeared, the regular
 * constructor is called; otherwise a Kotlin defaults constructor, found by reflection and cached
 * in a volatile field, fills in the absent ones. Writing emits all eight keys in a fixed order.
 */
package ir.dorravo.messaging

import app.core.EventType
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import ir.dorravo.internal.utils.common.Time
import java.lang.reflect.Constructor

class SessionStopParcelEventJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SessionStopParcelEvent>() {

    /**
     * Order matters: selectName returns the position of a matched key in this list, and fromJson's
     * branches 0 to 7 rely on it; the JSON keys "timestamp" and "flow" feed the properties time
     * and screenFlow.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "type", "id", "sessionId", "sessionNum", "timestamp", "flow", "duration", "connectionType"
    )

    private val eventTypeAdapter: JsonAdapter<EventType> =
        moshi.adapter(
            EventType::class.java,
            emptySet(),
            "type"
        )

    /**
     * One adapter serves id, sessionId and connectionType; the third argument is a field name
     * Moshi uses in lookup error messages, so it says "id" for all three.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "id"
    )

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.javaPrimitiveType!!,
        emptySet(),
        "sessionNum"
    )

    private val timeAdapter: JsonAdapter<Time> = moshi.adapter(
        Time::class.java,
        emptySet(),
        "time"
    )

    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(),
            "screenFlow"
        )

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(
        Long::class.javaPrimitiveType!!,
        emptySet(),
        "duration"
    )

    @Volatile
    private var constructorRef: Constructor<SessionStopParcelEvent>? = null

    override fun toString(): String {
        // The capacity 44 is only a size hint; the result is always
        // "GeneratedJsonAdapter(SessionStopParcelEvent)".
        return buildString(44) {
            append("GeneratedJsonAdapter(").append("SessionStopParcelEvent").append(')')
        }
    }

    override fun fromJson(reader: JsonReader): SessionStopParcelEvent {
        var type: EventType? = null
        var id: String? = null
        var sessionId: String? = null
        var sessionNum: Int? = null
        var time: Time? = null
        var screenFlow: List<String>? = null
        var duration: Long? = null
        var connectionType: String? = null

        // Each cleared bit marks a parameter with a default value that was present in the JSON
        var mask = -1

        reader.beginObject()
        while (reader.hasNext()) {
            // selectName gives the key's index in options, or -1 for any other key, whose name and
            // value are then skipped; a repeated key overwrites the earlier value.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    type = eventTypeAdapter.fromJson(reader)
                    if (type == null) {
                        // A JSON null for a required field fails at once, naming both the property
                        // and the JSON key; a key that is absent altogether is only caught after
                        // the loop.
                        throw Util.unexpectedNull(
                            "type",
                            "type",
                            reader
                        )
                    }
                    // Clears bit 0 to record that type was given, so -1 becomes 0xfffffffe.
                    mask = mask and 0xfffffffe.toInt()
                }
                1 -> {
                    id = stringAdapter.fromJson(reader)
                    if (id == null) {
                        throw Util.unexpectedNull(
                            "id",
                            "id",
                            reader
                        )
                    }
                }
                2 -> {
                    sessionId = stringAdapter.fromJson(reader)
                    if (sessionId == null) {
                        throw Util.unexpectedNull(
                            "sessionId",
                            "sessionId",
                            reader
                        )
                    }
                }
                3 -> {
                    sessionNum = intAdapter.fromJson(reader)
                    if (sessionNum == null) {
                        throw Util.unexpectedNull(
                            "sessionNum",
                            "sessionNum",
                            reader
                        )
                    }

                }
                4 -> {
                    time = timeAdapter.fromJson(reader)
                    if (time == null) {
                        throw Util.unexpectedNull(
                            "time",
                            "timestamp",
                            reader
                        )
                    }
                }
                5 -> {
                    screenFlow = nullableListOfStringAdapter.fromJson(reader)
                    // flow may be null, and an explicit null still clears bit 5, so that null is
                    // kept rather than replaced by the default.
                    mask = mask and 0xffffffdf.toInt()
                }
                6 -> {
                    duration = longAdapter.fromJson(reader)
                    if (duration == null) {
                        throw Util.unexpectedNull(
                            "duration",
                            "duration",
                            reader
                        )
                    }
                }
                7 -> {
                    connectionType = stringAdapter.fromJson(reader)
                    if (connectionType == null) {
                        throw Util.unexpectedNull(
                            "connectionType",
                            "connectionType",
                            reader
                        )
                    }
                }
            }
        }
        reader.endObject()
        // 0xffffffde is -1 with bits 0 and 5 cleared, meaning both type and flow were in the JSON,
        // so the plain constructor can take every value directly.
        if (mask == 0xffffffde.toInt()) {

            // The cast holds because bit 0 is cleared only after type has passed its null check.
            @Suppress("UNCHECKED_CAST")
            return SessionStopParcelEvent(
                type = type as EventType,
                id = id ?: throw Util.missingProperty(
                    "id",
                    "id",
                    reader
                ),
                sessionId = sessionId ?: throw Util.missingProperty(
                    "sessionId",
                    "sessionId",
                    reader
                ),
                sessionNum = sessionNum ?: throw Util.missingProperty(
                    "sessionNum",
                    "sessionNum",
                    reader
                ),
                time = time ?: throw Util.missingProperty("time", "timestamp", reader),
                screenFlow = screenFlow,
                duration = duration ?: throw Util.missingProperty("duration", "duration", reader),
                connectionType = connectionType ?: throw Util.missingProperty(
                    "connectionType",
                    "connectionType",
                    reader
                )
            )
        }
        // Some defaulted parameters are missing: use the synthetic defaults constructor
        val localConstructorRef = constructorRef
        // The parameter types are the eight properties followed by the Int mask and the marker
        // type that Kotlin adds to its generated defaults constructor.
        val constructor: Constructor<SessionStopParcelEvent> =
            localConstructorRef
                ?: SessionStopParcelEvent::class.java.getDeclaredConstructor(
                    EventType::class.java,
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType!!,
                    Time::class.java,
                    List::class.java,
                    Long::class.javaPrimitiveType!!,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { constructorRef = it }
        // The mask is passed as is, and each set bit makes the constructor use its own default for
        // that parameter. Example: JSON with type but no flow leaves the mask at 0xfffffffe, so
        // screenFlow gets its default while type comes from the JSON. type itself may be null here
        // when bit 0 is still set.
        return constructor.newInstance(
            type,
            id ?: throw Util.missingProperty(
                "id",
                "id",
                reader
            ),
            sessionId ?: throw Util.missingProperty(
                "sessionId",
                "sessionId",
                reader
            ),
            sessionNum ?: throw Util.missingProperty(
                "sessionNum",
                "sessionNum",
                reader
            ),
            time ?: throw Util.missingProperty("time", "timestamp", reader),
            screenFlow,
            duration ?: throw Util.missingProperty("duration", "duration", reader),
            connectionType ?: throw Util.missingProperty(
                "connectionType",
                "connectionType",
                reader
            ),
            mask,
            null
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value_: SessionStopParcelEvent?
    ) {

        // Writing requires a value; nullable use must go through nullSafe, as the message says.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every key is written, in the same order as options, with time under "timestamp" and
        // screenFlow under "flow".
        writer.beginObject()
        writer.name("type")
        eventTypeAdapter.toJson(
            writer,
            value_.type
        )
        writer.name("id")
        stringAdapter.toJson(
            writer,
            value_.id
        )
        writer.name("sessionId")
        stringAdapter.toJson(
            writer,
            value_.sessionId
        )
        writer.name("sessionNum")
        intAdapter.toJson(
            writer,
            value_.sessionNum
        )
        writer.name("timestamp")
        timeAdapter.toJson(
            writer,
            value_.time
        )
        writer.name("flow")
        nullableListOfStringAdapter.toJson(
            writer,
            value_.screenFlow
        )
        writer.name("duration")
        longAdapter.toJson(
            writer,
            value_.duration
        )
        writer.name("connectionType")
        stringAdapter.toJson(
            writer,
            value_.connectionType
        )
        writer.endObject()
    }
}
