/*
 * Converts a CustomParcelEvent to and from a JSON object with Moshi, delegating each field to an
 * adapter that is fetched once when the class is built. Reading matches keys against a fixed
 * option list, rejects explicit nulls, skips unknown keys, and then chooses between two ways to
 * build the event. The direct constructor is used when `type` was present. Otherwise a reflected
 * constructor is called with a bit mask so that `type` gets its default, and that constructor is
 * cached in a volatile field. Writing emits all nine keys in one fixed order and reuses the same
 * adapters.
 */
package ir.dorravo.messaging

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import app.core.EventType
import ir.dorravo.internal.utils.common.Time
import java.lang.reflect.Constructor

// ktlint-disable max-line-length
internal class CustomParcelEventJsonAdapter(moshi: Moshi) : JsonAdapter<CustomParcelEvent>() {

    /**
     * The position of each name here is the index that selectName returns, so this order must
     * match the branches in fromJson. The JSON key "timestamp" feeds the `time` property.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "type", "id", "sessionId", "sessionNum", "timestamp",
        "name", "attributes", "metrics", "connectionType"
    )

    /**
     * The last argument is a field name that Moshi can use in its error messages, not a JSON key.
     */
    private val eventTypeAdapter: JsonAdapter<EventType> = moshi.adapter(EventType::class.java, emptySet(), "type")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "id")

    /**
     * Uses the primitive int class, and a JSON null for it is rejected in fromJson by the elvis
     * throw.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(),
        "sessionNum")

    private val timeAdapter: JsonAdapter<Time> = moshi.adapter(Time::class.java, emptySet(), "time")

    /**
     * Built with plain String as the value type, while the declared Kotlin type allows null
     * values.
     */
    private val mapOfStringNullableStringAdapter: JsonAdapter<Map<String, String?>> =
        moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, String::class.java),
            emptySet(), "attributes")

    /**
     * Uses the boxed Double class because a map cannot hold primitives.
     */
    private val mapOfStringDoubleAdapter: JsonAdapter<Map<String, Double?>> =
        moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, Double::class.javaObjectType),
            emptySet(), "metrics")

    /**
     * Caches the reflected default-argument constructor. Two threads racing may both look it up,
     * and each then stores a constructor for the same signature.
     */
    @Volatile
    private var constructorRef: Constructor<CustomParcelEvent>? = null

    /**
     * The 39 is only a capacity hint, and the result is always
     * "GeneratedJsonAdapter(CustomParcelEvent)".
     */
    override fun toString(): String = StringBuilder(39).run {
        append("GeneratedJsonAdapter(").append("CustomParcelEvent").append(')').toString()
    }

    override fun fromJson(reader: JsonReader): CustomParcelEvent {
        // Each local stays null until its key is read, and a repeated key overwrites the earlier
        // value.
        var type: EventType? = null
        var id: String? = null
        var sessionId: String? = null
        var sessionNum: Int? = null
        var time: Time? = null
        var name: String? = null
        var attributes: Map<String, String?>? = null
        var metrics: Map<String, Double?>? = null
        var connectionType: String? = null
        // Bit 0 is cleared once `type` has been read; otherwise the constructor's default is used
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the key's index in options, or -1 for any key that is not listed.
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null throws here, so only a missing `type` key falls back
                    // to the default.
                    type = eventTypeAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("type", "type", reader)
                    // Clears bit 0, so -1 becomes -2, the value that the check after the loop
                    // compares against.
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                }
                2 -> {
                    sessionId = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("sessionId", "sessionId", reader)
                }
                3 -> {
                    sessionNum = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("sessionNum", "sessionNum", reader)
                }
                4 -> {
                    time = timeAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("time", "timestamp", reader)
                }
                5 -> {
                    name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                }
                6 -> {
                    attributes = mapOfStringNullableStringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("attributes", "attributes", reader)
                }
                7 -> {
                    metrics = mapOfStringDoubleAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("metrics", "metrics", reader)
                }
                8 -> {
                    connectionType = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("connectionType", "connectionType", reader)
                }
                -1 -> {
                    // Both the name and its value must be consumed so that the reader stays on the
                    // next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // 1.inv() is -2, which holds only when `type` was read, so the cast below cannot fail.
        if (mask0 == 1.inv()) {
            return CustomParcelEvent(
                type as EventType,
                id ?: throw Util.missingProperty("id", "id", reader),
                sessionId ?: throw Util.missingProperty("sessionId", "sessionId", reader),
                sessionNum ?: throw Util.missingProperty("sessionNum", "sessionNum", reader),
                time ?: throw Util.missingProperty("time", "timestamp", reader),
                name ?: throw Util.missingProperty("name", "name", reader),
                attributes ?: throw Util.missingProperty("attributes", "attributes", reader),
                metrics ?: throw Util.missingProperty("metrics", "metrics", reader),
                connectionType ?: throw Util.missingProperty("connectionType", "connectionType", reader)
            )
        } else {
            // Reached only when `type` was absent. The parameter list is the nine fields followed
            // by the mask int and the marker, in constructor order.
            val localConstructor: Constructor<CustomParcelEvent> = this.constructorRef
                ?: CustomParcelEvent::class.java.getDeclaredConstructor(
                    EventType::class.java, String::class.java, String::class.java,
                    Int::class.javaPrimitiveType, Time::class.java, String::class.java,
                    Map::class.java, Map::class.java, String::class.java,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            // Passes a null `type` with mask0 still -1. The set bit 0 makes Kotlin's
            // default-argument constructor compute `type`'s default, while the other eight values
            // must still be present.
            return localConstructor.newInstance(
                type,
                id ?: throw Util.missingProperty("id", "id", reader),
                sessionId ?: throw Util.missingProperty("sessionId", "sessionId", reader),
                sessionNum ?: throw Util.missingProperty("sessionNum", "sessionNum", reader),
                time ?: throw Util.missingProperty("time", "timestamp", reader),
                name ?: throw Util.missingProperty("name", "name", reader),
                attributes ?: throw Util.missingProperty("attributes", "attributes", reader),
                metrics ?: throw Util.missingProperty("metrics", "metrics", reader),
                connectionType ?: throw Util.missingProperty("connectionType", "connectionType", reader),
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: CustomParcelEvent?) {
        // Null events are refused here, and callers wanting null output must wrap this adapter
        // with nullSafe().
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
        // Written under "timestamp", the same key that fromJson reads into `time`, so output reads
        // back in.
        writer.name("timestamp")
        timeAdapter.toJson(writer, value.time)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("attributes")
        mapOfStringNullableStringAdapter.toJson(writer, value.attributes)
        writer.name("metrics")
        mapOfStringDoubleAdapter.toJson(writer, value.metrics)
        writer.name("connectionType")
        stringAdapter.toJson(writer, value.connectionType)
        writer.endObject()
    }
}
// ktlint-enable max-line-length
