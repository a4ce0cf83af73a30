/*
 * Persists SDK values in the private SharedPreferences file "metrix_storage". Each stored* method
 * returns a property delegate whose getter reads the preference on every access and whose setter
 * writes it at once. Objects and lists pass through MetrixMoshi adapters as JSON strings.
 * createStoredList reads its list only once, when it is created, and returns a PersistedList that
 * writes the whole list back.
 */
package ir.dorravo.internal

import android.content.Context
import androidx.core.content.edit
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Types
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * The SDK's persisted values, in one SharedPreferences file; objects are stored as JSON.
 */
class MetrixStorage(context: Context, private val moshi: MetrixMoshi) {
    private val preferences = context.getSharedPreferences("metrix_storage", Context.MODE_PRIVATE)

    /**
     * Holds no cached value, so every read of a delegated property goes back to the preferences.
     */
    class StoredValue<T>(private val read: () -> T, private val write: (T) -> Unit) : ReadWriteProperty<Any?, T> {
        override fun getValue(thisRef: Any?, property: KProperty<*>): T = read()

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) = write(value)
    }

    fun storedBoolean(key: String, default: Boolean) =
        StoredValue({ preferences.getBoolean(key, default) }, { preferences.edit { putBoolean(key, it) } })

    fun storedInt(key: String, default: Int) =
        StoredValue({ preferences.getInt(key, default) }, { preferences.edit { putInt(key, it) } })

    fun storedString(key: String, default: String) =
        StoredValue({ preferences.getString(key, default) ?: default }, { preferences.edit { putString(key, it) } })

    fun <T : Any> storedObject(key: String, default: T, type: Class<T>): StoredValue<T> {
        val adapter = moshi.adapter(type)
        // A missing key, or JSON that the adapter reads as null, yields default. A parse error
        // thrown by fromJson is not caught here.
        return StoredValue(
            { preferences.getString(key, null)?.let { adapter.fromJson(it) } ?: default },
            { preferences.edit { putString(key, adapter.toJson(it)) } }
        )
    }

    fun <T> createStoredList(key: String, type: Class<T>): PersistedList<T> {
        val adapter: JsonAdapter<List<T>> = moshi.moshi.adapter(Types.newParameterizedType(List::class.java, type))
        // An absent key becomes an empty list, so callers always get a list.
        val items = preferences.getString(key, null)?.let { adapter.fromJson(it) }.orEmpty()
        return PersistedList(items.toMutableList()) { preferences.edit { putString(key, adapter.toJson(it)) } }
    }
}

/**
 * A list that is written to storage on add and clear, and by save() after its items were changed.
 */
class PersistedList<T>(
    private val items: MutableList<T>,
    private val store: (List<T>) -> Unit
) : MutableList<T> by items {
    /**
     * Only add and clear save on their own. remove, set, addAll and the other delegated mutators
     * change memory alone until save() is called.
     */
    override fun add(element: T): Boolean = items.add(element).also { save() }

    override fun clear() {
        items.clear()
        save()
    }

    /**
     * Stores a snapshot copy, so later edits to items don't alter what was handed to store.
     */
    fun save() = store(items.toList())
}
