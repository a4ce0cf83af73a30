/*
 * Writes string-keyed maps as Moshi JSON objects, strips nulls from nested maps, wraps long
 * indexes into an int range and hashes text to hex. writeJsonMap and removeNullValues call
 * themselves on Map values, so their rules hold at every depth.
 */
package app.device

import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import ir.dorravo.internal.log.Mlog
import ir.dorravo.internal.utils.common.Time
import java.security.MessageDigest

internal object DataUtils {
    fun writeJsonMap(
        moshi: Moshi,
        writer: JsonWriter,
        data: Map<String, Any?>
    ) {
        writer.beginObject()

        data.forEach { entry: Map.Entry<String, Any?> ->
            val key = entry.key

            // A null value drops the entry and writes no name, so {"a": null} is written as {}.
            val value = entry.value ?: return@forEach

            // Unsupported types are logged and skipped before writer.name is called, so the writer
            // is never left holding a name without a value.
            if (value !is String && value !is Boolean && value !is Number && value !is Time && value !is Map<*, *>) {
                Mlog.error("Utils", "Unhandled json type found in serializing", Pair("key", key))
                return@forEach
            }

            if (value is Map<*, *>) {
                writer.name(key)
                // The cast is unchecked, so nested maps are taken to have String keys.
                @Suppress("UNCHECKED_CAST")
                writeJsonMap(
                    moshi,
                    writer,
                    value as Map<String, Any?>
                )
            } else {
                writer.name(key)
                // Time values are written as the number returned by toMillis().
                when (value) {
                    is String -> writer.value(value)

                    is Boolean -> writer.value(value)

                    is Number -> writer.value(value)

                    is Time -> writer.value(value.toMillis())
                }
            }
        }

        writer.endObject()
    }

    /**
     * Sub-maps are rebuilt recursively, and null values are dropped at every depth.
     */
    fun removeNullValues(
        map: Map<String, Any?>
    ): Map<String, Any> {
        val result = mutableMapOf<String, Any>()

        map.forEach { entry: Map.Entry<String, Any?> ->
            val (key, value) = entry

            // A nested map is kept even if it ends up empty, so {"a": null, "b": {"c": null}}
            // yields {"b": {}}.
            if (value is Map<*, *>) {
                @Suppress("UNCHECKED_CAST")
                result[key] = removeNullValues(value as Map<String, Any?>)
            } else if (value != null) {
                result[key] = value
            }
        }

        return result
    }

    fun floorMod(
        idx: Long,
        range: Int
    ): Int {
        val r = range.toLong()
        // Adding r before the second % makes negative remainders positive. For idx -3 and range 5:
        // -3 + 5 = 2, and 2 % 5 = 2. A range of 0 throws ArithmeticException.
        return ((idx % r + r) % r).toInt()
    }

    fun sha256Hex(
        input: String
    ): String {
        val hexDigits = "0123456789ABCDEF"
        val digest = MessageDigest.getInstance("SHA-256").digest(input.toByteArray(Charsets.UTF_8))
        val sb = StringBuilder(digest.size * 2)

        digest.forEach { byte ->
            val i = byte.toInt()

            // Masking with 0x0F removes the sign extension of negative bytes. Byte -1 gives i =
            // -1, both nibbles are 15, and the output is "FF"; the full result is 64 uppercase
            // characters.
            sb.append(hexDigits[(i shr 4) and 0x0F])
            sb.append(hexDigits[i and 0x0F])
        }

        return sb.toString()
    }
}
