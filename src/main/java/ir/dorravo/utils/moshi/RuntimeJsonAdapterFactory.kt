package ir.dorravo.utils.moshi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.PolymorphicJsonAdapterFactory
import java.lang.reflect.Type

/**
 * Reads a base type as the subtype named by its "type" label. Subtypes are added in place; each
 * subtype's own adapter writes the label, so values are written by it alone.
 */
class RuntimeJsonAdapterFactory<T> private constructor(
    private var factory: PolymorphicJsonAdapterFactory<T>
) : JsonAdapter.Factory {

    fun withSubtype(subtype: Class<out T>, label: String) = apply { factory = factory.withSubtype(subtype, label) }

    override fun create(type: Type, annotations: MutableSet<out Annotation>, moshi: Moshi): JsonAdapter<*>? {
        val labelled = factory.create(type, annotations, moshi) ?: return null
        return object : JsonAdapter<Any>() {
            override fun fromJson(reader: JsonReader): Any? = labelled.fromJson(reader)

            override fun toJson(writer: JsonWriter, value: Any?) {
                if (value == null) writer.nullValue() else moshi.adapter<Any>(value.javaClass).toJson(writer, value)
            }
        }.nullSafe()
    }

    companion object {
        fun <T> of(baseType: Class<T>) = RuntimeJsonAdapterFactory(PolymorphicJsonAdapterFactory.of(baseType, "type"))
    }
}
