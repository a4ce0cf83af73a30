/*
 * Process-wide slot for DatabaseComponents; getInstance returns null until setInstance is called,
 * and setInstance(null) clears it again.
 */
package ir.dorravo.internal

import ir.dorravo.internal.utils.common.di.Provider

internal object DatabaseComponentsProvider : Provider<DatabaseComponents?> {
    private var instance: DatabaseComponents? = null
    override fun getInstance(): DatabaseComponents? {
        return instance
    }

    override fun setInstance(value: DatabaseComponents?) {
        instance = value
    }
}
