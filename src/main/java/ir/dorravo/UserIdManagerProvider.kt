/*
 * Lazily builds one UserIdManager from the lifecycle components, the database components and the
 * referrer component's storage, then returns that same instance on later calls.
 */
package ir.dorravo

import ir.dorravo.internal.DatabaseComponentsProvider
import ir.dorravo.internal.LifecycleComponentsProvider
import ir.dorravo.internal.utils.common.di.Provider
import wiring.ComponentRegistry

@Suppress("UNCHECKED_CAST")
internal object UserIdManagerProvider : Provider<UserIdManager> {
    private var instance: UserIdManager? = null
    override fun get(): UserIdManager {
        if (instance == null) {
            // Throws a NullPointerException if either provider returns null.
            instance = UserIdManager(LifecycleComponentsProvider.get()!!, DatabaseComponentsProvider.get()!!, ComponentRegistry.referrerComponent.metrixStorage())
        }
        return instance!!
    }
}
