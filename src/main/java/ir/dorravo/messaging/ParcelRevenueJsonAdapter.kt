/*
 * Reads and writes ParcelRevenue objects as JSON objects with Moshi, using one typed adapter per
 * field. The constructor resolves those adapters once from the given Moshi. fromJson matches each
 * key against a fixed name table, collects the values into locals and builds the object, while
 * toJson walks the fields in the same order. Only the type field may be left out of the input, and
 * a bit mask records whether it was seen so the matching constructor is chosen. The reflective
 * constructor for that case is looked up when first needed and cached in a shared field.
 */
package ir.dorravo.messaging

import app.core.EventType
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

class ParcelRevenueJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ParcelRevenue>() {
    /**
     * The position of each name in this table is the case number selectName returns in fromJson,
     * so reordering it means renumbering the when branches; for example "timestamp" sits at index
     * 4.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(typeName, idName, sessionIdName,
            sessionNumName, timestampName, nameName, revenueName, orderIdName, currencyName,
            connectionTypeName)

    private val eventTypeAdapter: JsonAdapter<EventType> = MoshiAdapters.adapter(moshi, EventType::class.java,
            typeName, "moshi.adapter(EventType:\u2026      emptySet(), \"type\")")

    /**
     * Shared by the id, sessionId, name and connectionType fields; null results are rejected by
     * the throwing elvis branches in fromJson, not by this adapter.
     */
    private val stringAdapter: JsonAdapter<String> = MoshiAdapters.adapter(moshi, String::class.java, idName,
            "moshi.adapter(String::cl\u2026, emptySet(),\n      \"id\")")

    private val intAdapter: JsonAdapter<Int> = MoshiAdapters.adapter(moshi, Int::class.java,
            sessionNumName, "moshi.adapter(Int::class\u2026et(),\n      \"sessionNum\")")

    private val timeAdapter: JsonAdapter<Time> = MoshiAdapters.adapter(moshi, Time::class.java,
            timeName, "moshi.adapter(Time::clas\u2026java, emptySet(), \"time\")")

    private val doubleAdapter: JsonAdapter<Double> = MoshiAdapters.adapter(moshi,
            Double::class.java, revenueName, "moshi.adapter(Double::cl\u2026tySet(),\n      \"revenue\")")

    /**
     * Used only for orderId, the one field whose null is kept rather than rejected.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = MoshiAdapters.adapter(moshi, String::class.java,
            orderIdName, "moshi.adapter(String::cl\u2026   emptySet(), \"orderId\")")

    private val revenueCurrencyAdapter: JsonAdapter<RevenueCurrency> = MoshiAdapters.adapter(moshi,
            RevenueCurrency::class.java, currencyName, "moshi.adapter(RevenueCur\u2026, emptySet(), \"currency\")")

    /**
     * Synthetic default-argument constructor, filled in on the first input that omits type. It is
     * volatile so other threads see the stored reference, and a race at worst repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<ParcelRevenue>? = null

    override fun toString(): String {
        // Capacity 35 equals the length of the resulting text
        // "GeneratedJsonAdapter(ParcelRevenue)": 21 + 13 + 1 characters.
        return buildString(35) {
            append("GeneratedJsonAdapter(").append("ParcelRevenue").append(')')
        }
    }

    override fun fromJson(
        reader: JsonReader
    ): ParcelRevenue {
        var type: EventType? = null
        var id: String? = null
        var sessionId: String? = null
        var sessionNum: Int? = null
        var timestamp: Time? = null
        var name: String? = null
        var revenue: Double? = null
        var orderId: String? = null
        var currency: RevenueCurrency? = null
        var connectionType: String? = null
        // Bit mask of parameters still needing their defaults. It starts with every bit set, and
        // reading type clears bit 0, giving 0xfffffffe (-2).
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null for any required field fails at once with unexpectedNull naming
                    // the key, while a repeated key simply overwrites the earlier value.
                    type = eventTypeAdapter.fromJson(reader) ?: throw unexpectedNull("type",
                            "type", reader)
                    mask0 = mask0 and 0x00000001.inv()
                }
                1 -> {
                    id = stringAdapter.fromJson(reader) ?: throw unexpectedNull("id",
                            "id", reader)
                }
                2 -> {
                    sessionId = stringAdapter.fromJson(reader) ?: throw unexpectedNull("sessionId",
                            "sessionId", reader)
                }
                3 -> {
                    sessionNum = intAdapter.fromJson(reader) ?: throw unexpectedNull("sessionNum", "sessionNum", reader)
                }
                4 -> {
                    timestamp = timeAdapter.fromJson(reader) ?: throw unexpectedNull("time",
                            "timestamp", reader)
                }
                5 -> {
                    name = stringAdapter.fromJson(reader) ?: throw unexpectedNull("name",
                            "name", reader)
                }
                6 -> {
                    revenue = doubleAdapter.fromJson(reader) ?: throw unexpectedNull("revenue",
                            "revenue", reader)
                }
                7 -> {
                    // orderId stays null both when the value is a JSON null and when the key is
                    // absent.
                    orderId = nullableStringAdapter.fromJson(reader)
                }
                8 -> {
                    currency = revenueCurrencyAdapter.fromJson(reader) ?: throw unexpectedNull("currency", "currency", reader)
                }
                9 -> {
                    connectionType = stringAdapter.fromJson(reader) ?: throw unexpectedNull("connectionType", "connectionType", reader)
                }
            }
        }
        reader.endObject()
        // A mask of -2 means type was present, so the normal constructor is called. Otherwise bit
        // 0 is still set and the synthetic constructor supplies type's declared default. In both
        // branches any other absent key except orderId throws missingProperty.
        return if (mask0 == 0xfffffffe.toInt()) {
            ParcelRevenue(
                    type = type ?: throw NullPointerException("null cannot be cast to non-null type ir.dorravo.messaging.EventType"),
                    id = id ?: throw missingProperty("id", "id", reader),
                    sessionId = sessionId ?: throw missingProperty("sessionId", "sessionId",
                            reader),
                    sessionNum = sessionNum ?: throw missingProperty("sessionNum", "sessionNum", reader),
                    time = timestamp ?: throw missingProperty("time", "timestamp",
                            reader),
                    name = name ?: throw missingProperty("name", "name", reader),
                    revenue = revenue ?: throw missingProperty("revenue", "revenue", reader),
                    orderId = orderId,
                    currency = currency ?: throw missingProperty("currency", "currency", reader),
                    connectionType = connectionType ?: throw missingProperty("connectionType",
                            "connectionType", reader)
            )
        } else {
            // The parameter list mirrors the ten properties, followed by the Int mask and
            // DefaultConstructorMarker, which is the signature Kotlin generates for constructors
            // with default arguments.
            val localConstructor = constructorRef ?: ParcelRevenue::class.java.getDeclaredConstructor(
                    EventType::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
                    Time::class.java, String::class.java, Double::class.javaPrimitiveType,
                    String::class.java, RevenueCurrency::class.java, String::class.java,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it
            }
            // type is passed as null here; with bit 0 of the mask set, the constructor ignores
            // that argument and uses the default.
            localConstructor.newInstance(
                    type,
                    id ?: throw missingProperty("id", "id", reader),
                    sessionId ?: throw missingProperty("sessionId", "sessionId", reader),
                    sessionNum ?: throw missingProperty("sessionNum", "sessionNum", reader),
                    timestamp ?: throw missingProperty("time", "timestamp", reader),
                    name ?: throw missingProperty("name", "name", reader),
                    revenue ?: throw missingProperty("revenue", "revenue", reader),
                    orderId,
                    currency ?: throw missingProperty("currency", "currency", reader),
                    connectionType ?: throw missingProperty("connectionType",
                            "connectionType", reader),
                    mask0,
                    /* DefaultConstructorMarker */ null
            )
        }
    }

    override fun toJson(
        writer: JsonWriter,
        value: ParcelRevenue?
    ) {
        // Nulls are refused rather than written; callers that need null output wrap this adapter
        // with nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // Keys are written in the same order as the options table, and the time property goes out
        // under "timestamp" so that fromJson can read it back.
        writer.beginObject()
        writer.name(typeName)
        eventTypeAdapter.toJson(writer, value.type)
        writer.name(idName)
        stringAdapter.toJson(writer, value.id)
        writer.name(sessionIdName)
        stringAdapter.toJson(writer, value.sessionId)
        writer.name(sessionNumName)
        intAdapter.toJson(writer, value.sessionNum)
        writer.name(timestampName)
        timeAdapter.toJson(writer, value.time)
        writer.name(nameName)
        stringAdapter.toJson(writer, value.name)
        writer.name(revenueName)
        doubleAdapter.toJson(writer, value.revenue)
        writer.name(orderIdName)
        nullableStringAdapter.toJson(writer, value.orderId)
        writer.name(currencyName)
        revenueCurrencyAdapter.toJson(writer, value.currency)
        writer.name(connectionTypeName)
        stringAdapter.toJson(writer, value.connectionType)
        writer.endObject()
    }

    /**
     * JSON key names shared by the options table, the adapter lookups and toJson.
     */
    private companion object {
        private val sessionIdName: String = "sessionId"

        private val sessionNumName: String = "sessionNum"

        private val timestampName: String = "timestamp"

        private val nameName: String = "name"

        private val revenueName: String = "revenue"

        private val orderIdName: String = "orderId"

        private val currencyName: String = "currency"

        private val connectionTypeName: String = "connectionType"

        private val typeName: String = "type"

        private val idName: String = "id"

        /**
         * Used only as the name passed when resolving timeAdapter; the JSON key for the time
         * property is timestampName.
         */
        private val timeName: String = "time"
    }
}
