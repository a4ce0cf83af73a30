package app.device

import android.content.Context

/**
 * The legacy key-value store of earlier SDK versions.
 */
class KeyValueStore(context: Context) {
    val preferences = context.getSharedPreferences("metrix_legacy_store", Context.MODE_PRIVATE)
}
