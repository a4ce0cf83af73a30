/*
 * Base for stamps that call collectData only on the first writeJson and reuse that map on later
 * writes.
 */
package stamp

import app.device.DataUtils
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal abstract class LazyMapStamp : MapStamp() {
    /**
     * Kotlin lazy is synchronized by default. If collectData throws, nothing is cached and the
     * next write tries again.
     */
    private val lazyData = lazy { collectData() }

    override fun writeJson(moshi: Moshi, writer: JsonWriter) {
        DataUtils.writeJsonMap(moshi, writer, lazyData.value)
    }
}
