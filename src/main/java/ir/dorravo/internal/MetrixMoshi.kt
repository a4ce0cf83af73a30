/*
 * Builds one Moshi for the SDK. MoshiConfigurator gets the builder first, then TimeAdapter turns
 * Time into a plain millisecond Long and back, and the reflective Kotlin factory comes last as the
 * fallback for model classes.
 */
package ir.dorravo.internal

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.ToJson
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import ir.dorravo.MoshiConfigurator
import ir.dorravo.internal.utils.common.Time
import ir.dorravo.internal.utils.common.millis

/**
 * The SDK's Moshi: the event and parcel adapters, Time as milliseconds, and Kotlin models.
 */
class MetrixMoshi {
    /**
     * addLast keeps KotlinJsonAdapterFactory behind every other adapter, so TimeAdapter and the
     * configurator's adapters are tried before reflection.
     */
    val moshi: Moshi = Moshi.Builder()
        .also { MoshiConfigurator(it) }
        .add(TimeAdapter)
        .addLast(KotlinJsonAdapterFactory())
        .build()

    fun <T> adapter(type: Class<T>): JsonAdapter<T> = moshi.adapter(type)

    private object TimeAdapter {
        @ToJson
        fun toJson(time: Time): Long = time.toMillis()

        @FromJson
        fun fromJson(value: Long): Time = millis(value)
    }
}
