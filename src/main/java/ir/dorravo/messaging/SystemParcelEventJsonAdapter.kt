/*
 * Converts SystemParcelEvent objects to and from JSON objects with six keys, handing each value to
 * a Moshi adapter obtained once in the constructor. Reading matches keys by their index in
 * options, rejects explicit JSON nulls and uses a bitmask to record whether "type" was present. If
 * it was, the primary constructor is called; if not, a defaults-filling constructor is found by
 * reflection and cached. Writing always emits all six keys in a fixed order.
 */
package ir.dorravo.messaging

import app.core.EventType
import app.core.TriggerType
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import ir.dorravo.internal.utils.common.Time
import java.lang.reflect.Constructor
import java.lang.reflect.Type

internal class SystemParcelEventJsonAdapter(moshi: Moshi) : JsonAdapter<SystemParcelEvent>() {
    /**
     * The index of each key here is the branch number that selectName returns in fromJson, so
     * reordering these strings requires renumbering those branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "type", "id", "timestamp", "name", "data", "connectionType"
    )

    private val eventTypeAdapter = moshi.adapter<EventType>(EventType::class.java, emptySet(), "type")

    /**
     * Shared by both string-valued keys, "id" and "connectionType", in reading and writing.
     */
    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "id")

    private val timeAdapter = moshi.adapter<Time>(Time::class.java, emptySet(), "time")

    private val triggerTypeAdapter = moshi.adapter<TriggerType>(TriggerType::class.java, emptySet(), "messageName")

    private val mapOfStringStringAdapter = moshi.adapter<Map<String, String>>(
        Types.newParameterizedType(
            MutableMap::class.java,
            String::class.java, String::class.java
        ), emptySet(), "data"
    )

    @Volatile
    private var constructorRef: Constructor<SystemParcelEvent>? = null

    override fun toString(): String {
        return StringBuilder(39)
            .append("GeneratedJsonAdapter(").append("SystemParcelEvent").append(')')
            .toString()
    }

    @Suppress("UNCHECKED_CAST")
    override fun fromJson(reader: JsonReader): SystemParcelEvent? {
        var eventType: EventType? = null
        var id: String? = null
        var time: Time? = null
        var messageName: TriggerType? = null
        var data: Map<String, String>? = null
        var connectionType: String? = null
        // Bit 0 is cleared once "type" has been read; otherwise its default value is used
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    eventType = eventTypeAdapter.fromJson(reader)
                    if (eventType == null) {
                        throw Util.unexpectedNull("type", "type", reader)
                    }
                    // Clearing bit 0 turns mask from -1 into -2, which is the only value the check
                    // after the loop accepts for the direct constructor path.
                    mask = mask and 1.inv()
                }

                1 -> {
                    id = stringAdapter.fromJson(reader)
                    if (id == null) {
                        throw Util.unexpectedNull("id", "id", reader)
                    }
                }

                2 -> {
                    time = timeAdapter.fromJson(reader)
                    if (time == null) {
                        throw Util.unexpectedNull("time", "timestamp", reader)
                    }
                }

                3 -> {
                    messageName = triggerTypeAdapter.fromJson(reader)
                    if (messageName == null) {
                        throw Util.unexpectedNull("messageName", "name", reader)
                    }
                }

                4 -> {
                    data = mapOfStringStringAdapter.fromJson(reader)
                    if (data == null) {
                        throw Util.unexpectedNull("data_", "data", reader)
                    }
                }

                5 -> {
                    connectionType = stringAdapter.fromJson(reader)
                    if (connectionType == null) {
                        throw Util.unexpectedNull("connectionType", "connectionType", reader)
                    }
                }
            }
        }
        reader.endObject()
        // For example, input that contains "type" leaves mask at -2 and calls the constructor
        // directly; input without "type" keeps mask at -1 and takes the else branch.
        if (mask == -2) {
            // The cast cannot fail here, because mask reaching -2 means the "type" branch ran and
            // its null check passed.
            return SystemParcelEvent(
                eventType as EventType,
                id ?: throw Util.missingProperty("id", "id", reader),
                time ?: throw Util.missingProperty("time", "timestamp", reader),
                messageName ?: throw Util.missingProperty("messageName", "name", reader),
                data ?: throw Util.missingProperty("data_", "data", reader),
                connectionType ?: throw Util.missingProperty(
                    "connectionType",
                    "connectionType",
                    reader
                )
            )
        } else {
            // The constructor looked up has the six property types plus an Int mask and a marker
            // parameter, and it receives the still-null eventType. The set bit 0 in mask tells
            // that constructor to use the declared default for type.
            val localConstructor = this.constructorRef
                ?: SystemParcelEvent::class.java.getDeclaredConstructor(
                    EventType::class.java, String::class.java, Time::class.java,
                    TriggerType::class.java, MutableMap::class.java, String::class.java,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            return localConstructor.newInstance(
                eventType,
                id ?: throw Util.missingProperty("id", "id", reader),
                time ?: throw Util.missingProperty("time", "timestamp", reader),
                messageName ?: throw Util.missingProperty("messageName", "name", reader),
                data ?: throw Util.missingProperty("data_", "data", reader),
                connectionType ?: throw Util.missingProperty(
                    "connectionType",
                    "connectionType",
                    reader
                ), mask, null
            )
        }
    }

    /**
     * Unlike fromJson, which may return null, this rejects a null value outright; callers needing
     * null support must wrap the adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: SystemParcelEvent?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written in the same order as options, using the JSON names ("timestamp",
        // "name") rather than the property names time and messageName.
        writer.beginObject(); value.run {
            writer.name("type")
            eventTypeAdapter.toJson(writer, type)
            writer.name("id")
            stringAdapter.toJson(writer, id)
            writer.name("timestamp")
            timeAdapter.toJson(writer, time)
            writer.name("name")
            triggerTypeAdapter.toJson(writer, messageName)
            writer.name("data")
            mapOfStringStringAdapter.toJson(writer, data)
            writer.name("connectionType")
            stringAdapter.toJson(writer, connectionType)
        }
        writer.endObject()
    }
}
