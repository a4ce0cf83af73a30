package ir.dorravo.internal

import ir.dorravo.internal.init.MetrixModuleComponent

/**
 * Holds the components of the SDK's modules, looked up by their interface.
 */
object MetrixInternals {
    @Volatile
    var developerMode = false

    private val components = mutableMapOf<Class<*>, MetrixModuleComponent>()

    fun <T : MetrixModuleComponent> registerComponent(type: Class<T>, component: T) {
        synchronized(components) { components[type] = component }
    }

    fun <T> getComponent(type: Class<T>): T? = synchronized(components) { type.cast(components[type]) }
}
