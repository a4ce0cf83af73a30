/*
 * Root stamp contract: a StampType and a writeJson that emits the stamp's data through a Moshi
 * JsonWriter.
 */
package stamp

import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

abstract class Stamp {
    abstract val stampType: StampType
    abstract fun writeJson(moshi: Moshi, writer: JsonWriter)
}
