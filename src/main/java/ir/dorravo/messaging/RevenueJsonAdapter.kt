/*
 * Converts Revenue events to and from JSON objects with Moshi, one key per constructor parameter.
 * The typed adapters are built once in the constructor and shared by fromJson and toJson. The
 * options table decides which when-branch handles each key, so its order and the branch indices
 * must change together. fromJson collects values into locals, then builds Revenue either directly
 * or through a cached reflective constructor, depending on whether "type" appeared. toJson writes
 * every key in the options order.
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

/**
 * Needs a Moshi instance to resolve the element adapters, and keeps no per-call state apart from
 * the cached constructor.
 */
class RevenueJsonAdapter(moshi: Moshi) : JsonAdapter<Revenue>() {

    /**
     * The position of each name is the index selectName returns, from 0 for "type" to 10 for
     * "connectionType"; reordering this list without changing fromJson's branches would route
     * values into the wrong locals.
     */
    private val options = JsonReader.Options.of(
        "type",
        "id",
        "sessionId",
        "sessionNum",
        "timestamp",
        "sendPriority",
        "name",
        "revenue",
        "orderId",
        "currency",
        "connectionType"
    )

    /**
     * stringAdapter is shared by id, sessionId, name and connectionType, all of which reject a
     * JSON null.
     */
    private val eventTypeAdapter: JsonAdapter<EventType> = MoshiAdapters.adapter(
        moshi, EventType::class.java, "type", "moshi.adapter(EventType:\u2026      emptySet(), \"type\")"
    )
    private val stringAdapter: JsonAdapter<String> = MoshiAdapters.adapter(
        moshi, String::class.java, "id", "moshi.adapter(String::cl\u2026, emptySet(),\n      \"id\")"
    )
    private val intAdapter: JsonAdapter<Int> = MoshiAdapters.adapter(
        moshi, Int::class.java, "sessionNum", "moshi.adapter(Int::class\u2026et(),\n      \"sessionNum\")"
    )
    /**
     * The JSON key is "timestamp" but the Revenue property is time, so error messages pass "time"
     * as the property name and "timestamp" as the JSON name.
     */
    private val timeAdapter: JsonAdapter<Time> = MoshiAdapters.adapter(
        moshi, Time::class.java, "time", "moshi.adapter(Time::clas\u2026java, emptySet(), \"time\")"
    )
    private val sendPriorityAdapter: JsonAdapter<SendingStrategy> = MoshiAdapters.adapter(
        moshi, SendingStrategy::class.java, "sendPriority", "moshi.adapter(SendPriori\u2026ptySet(), \"sendPriority\")"
    )
    private val doubleAdapter: JsonAdapter<Double> = MoshiAdapters.adapter(
        moshi, Double::class.java, "revenue", "moshi.adapter(Double::cl\u2026tySet(),\n      \"revenue\")"
    )
    /**
     * This is the same String type as stringAdapter but declared nullable, and it is used only for
     * orderId, the one property allowed to be null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = MoshiAdapters.adapter(
        moshi, String::class.java, "orderId", "moshi.adapter(String::cl\u2026   emptySet(), \"orderId\")"
    )
    private val revenueCurrencyAdapter: JsonAdapter<RevenueCurrency> = MoshiAdapters.adapter(
        moshi, RevenueCurrency::class.java, "currency", "moshi.adapter(RevenueCur\u2026, emptySet(), \"currency\")"
    )
    @Volatile
    private var constructorRef: Constructor<Revenue>? = null

    /**
     * Capacity 29 is exactly the length of "GeneratedJsonAdapter(Revenue)".
     */
    override fun toString() = buildString(29) {
        append("GeneratedJsonAdapter(")
        append("Revenue")
        append(')')
    }

    override fun fromJson(reader: JsonReader): Revenue {
        // All bits start set, meaning every defaulted parameter still takes its default; only bit
        // 0, for type, is ever cleared, so after "type" is read the mask is ~1 (0xFFFFFFFE).
        var mask = -0x1
        var type: EventType? = null
        var id: String? = null
        var sessionId: String? = null
        var sessionNum: Int? = null
        var timestamp: Time? = null
        var sendPriority: SendingStrategy? = null
        var name: String? = null
        var revenue: Double? = null
        var orderId: String? = null
        var currency: RevenueCurrency? = null
        var connectionType: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are dropped together with their values, so extra fields in the
                    // input are ignored rather than rejected.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null for a required key throws at this point, while an
                    // absent key is only reported after endObject by missingProperty; a repeated
                    // key keeps its last value.
                    type = eventTypeAdapter.fromJson(reader) ?: throw unexpectedNull("type", "type", reader)
                    mask = mask and 0x1.inv()
                }
                1 -> {
                    id = stringAdapter.fromJson(reader) ?: throw unexpectedNull("id", "id", reader)
                }
                2 -> {
                    sessionId = stringAdapter.fromJson(reader) ?: throw unexpectedNull("sessionId", "sessionId", reader)
                }
                3 -> {
                    sessionNum = intAdapter.fromJson(reader) ?: throw unexpectedNull("sessionNum", "sessionNum", reader)
                }
                4 -> {
                    timestamp = timeAdapter.fromJson(reader) ?: throw unexpectedNull("time", "timestamp", reader)
                }
                5 -> {
                    sendPriority = sendPriorityAdapter.fromJson(reader)
                        ?: throw unexpectedNull("sendPriority", "sendPriority", reader)
                }
                6 -> {
                    name = stringAdapter.fromJson(reader) ?: throw unexpectedNull("name", "name", reader)
                }
                7 -> {
                    revenue = doubleAdapter.fromJson(reader) ?: throw unexpectedNull("revenue", "revenue", reader)
                }
                8 -> {
                    // A JSON null and an absent key both leave orderId null, and neither one
                    // throws.
                    orderId = nullableStringAdapter.fromJson(reader)
                }
                9 -> {
                    currency = revenueCurrencyAdapter.fromJson(reader)
                        ?: throw unexpectedNull("currency", "currency", reader)
                }
                10 -> {
                    connectionType = stringAdapter.fromJson(reader)
                        ?: throw unexpectedNull("connectionType", "connectionType", reader)
                }
            }
        }
        reader.endObject()
        // A mask of ~1 means type was read, so the ordinary constructor can receive every argument
        // directly.
        return if (mask == 0x1.inv()) {
            Revenue(
                type ?: throw NullPointerException("null cannot be cast to non-null type ir.dorravo.messaging.EventType"),
                id ?: throw missingProperty("id", "id", reader),
                sessionId ?: throw missingProperty("sessionId", "sessionId", reader),
                sessionNum ?: throw missingProperty("sessionNum", "sessionNum", reader),
                timestamp ?: throw missingProperty("time", "timestamp", reader),
                sendPriority ?: throw missingProperty("sendPriority", "sendPriority", reader),
                name ?: throw missingProperty("name", "name", reader),
                revenue ?: throw missingProperty("revenue", "revenue", reader),
                orderId,
                currency ?: throw missingProperty("currency", "currency", reader),
                connectionType ?: throw missingProperty("connectionType", "connectionType", reader)
            )
        } else {
            // When type was absent, the synthetic constructor takes an extra Int mask and a marker
            // parameter so that Revenue can apply its own default for type; it is looked up by
            // reflection on first use and then reused.
            val localConstructor = constructorRef
                ?: Revenue::class.java.getDeclaredConstructor(
                    EventType::class.java,
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Time::class.java,
                    SendingStrategy::class.java,
                    String::class.java,
                    Double::class.javaPrimitiveType,
                    String::class.java,
                    RevenueCurrency::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { constructorRef = it }
            // type is passed as null here, and the still-set bit 0 in the mask tells the
            // constructor to substitute the default; the trailing null fills the marker parameter.
            localConstructor.newInstance(
                type,
                id ?: throw missingProperty("id", "id", reader),
                sessionId ?: throw missingProperty("sessionId", "sessionId", reader),
                sessionNum ?: throw missingProperty("sessionNum", "sessionNum", reader),
                timestamp ?: throw missingProperty("time", "timestamp", reader),
                sendPriority ?: throw missingProperty("sendPriority", "sendPriority", reader),
                name ?: throw missingProperty("name", "name", reader),
                revenue ?: throw missingProperty("revenue", "revenue", reader),
                orderId,
                currency ?: throw missingProperty("currency", "currency", reader),
                connectionType ?: throw missingProperty("connectionType", "connectionType", reader),
                mask,
                null
            )
        }
    }

    override fun toJson(
        writer: JsonWriter,
        value: Revenue?
    ) {
        // Only non-null values are accepted; callers writing nullable values must wrap this
        // adapter with nullSafe().
        if (value == null) {
            throw NullPointerException(
                    "value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // An orderId of null still has its name written; whether that key then appears in the
        // output depends on the writer's null handling.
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
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("revenue")
        doubleAdapter.toJson(writer, value.revenue)
        writer.name("orderId")
        nullableStringAdapter.toJson(writer, value.orderId)
        writer.name("currency")
        revenueCurrencyAdapter.toJson(writer, value.currency)
        writer.name("connectionType")
        stringAdapter.toJson(writer, value.connectionType)
        writer.endObject()
    }
}
