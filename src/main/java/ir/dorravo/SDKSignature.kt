/*
 * Models the SDK signature and reads and writes it as JSON through a hand-written Moshi adapter.
 * fromJson takes the five named fields in any order, skips unknown ones and requires all five;
 * toJson writes them back in fixed order as numbers.
 */
package ir.dorravo

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonClass
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * The app's SDK signature: a version and four secret parts.
 */
@JsonClass(generateAdapter = true)
data class SDKSignature(
    val version: Int,
    val firstPart: Long,
    val secondPart: Long,
    val thirdPart: Long,
    val fourthPart: Long,
)

/**
 * Found by Moshi through @JsonClass, so a plain Moshi decodes signatures.
 */
class SDKSignatureJsonAdapter(moshi: Moshi) : JsonAdapter<SDKSignature>() {
    private val names = listOf("version", "firstPart", "secondPart", "thirdPart", "fourthPart")
    /**
     * The option indexes match names, so selectName's result is the slot in values and -1 marks an
     * unknown name.
     */
    private val options = JsonReader.Options.of(*names.toTypedArray())

    override fun fromJson(reader: JsonReader): SDKSignature {
        val values = arrayOfNulls<Long>(names.size)
        reader.beginObject()
        while (reader.hasNext()) {
            when (val index = reader.selectName(options)) {
                -1 -> reader.skipName().also { reader.skipValue() }
                else -> values[index] = reader.nextLong()
            }
        }
        reader.endObject()
        // A field absent from the JSON leaves its slot null and throws a missing-property
        // JsonDataException; JSON without fourthPart fails here.
        val parts = values.mapIndexed { index, value -> value ?: throw Util.missingProperty(names[index], names[index], reader) }
        // version is read as a long like the other parts and narrowed to Int here.
        return SDKSignature(parts[0].toInt(), parts[1], parts[2], parts[3], parts[4])
    }

    override fun toJson(writer: JsonWriter, value: SDKSignature?) {
        requireNotNull(value) { "SDKSignature was null" }
        writer.beginObject()
        listOf(value.version.toLong(), value.firstPart, value.secondPart, value.thirdPart, value.fourthPart)
            .forEachIndexed { index, part -> writer.name(names[index]).value(part) }
        writer.endObject()
    }
}
