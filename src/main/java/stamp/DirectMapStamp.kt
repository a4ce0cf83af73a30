/*
 * Base for stamps that call collectData afresh on every writeJson and pass the result to
 * DataUtils.writeJsonMap.
 */
package stamp

import app.device.DataUtils
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal abstract class DirectMapStamp : MapStamp() {
    override fun writeJson(moshi: Moshi, writer: JsonWriter) {
        DataUtils.writeJsonMap(moshi, writer, collectData())
    }
}
