package ir.dorravo

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import java.lang.reflect.Type

internal object MoshiAdapters {
    /**
     * The adapter of a property; expression names the lookup in the failure message.
     */
    fun <T> adapter(moshi: Moshi, type: Type, propertyName: String, expression: String): JsonAdapter<T> =
        checkNotNull(moshi.adapter<T>(type, emptySet(), propertyName)) { "$expression must not be null" }
}
