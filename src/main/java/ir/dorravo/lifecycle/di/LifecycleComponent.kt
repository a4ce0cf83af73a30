/*
 * Creates one AppState and a Lifecycle that updates it, registering that Lifecycle with the
 * Application as soon as it is built.
 */
package ir.dorravo.lifecycle.di

import android.app.Application
import ir.dorravo.lifecycle.AppState
import ir.dorravo.lifecycle.Lifecycle

/**
 * Hooks the app's activity callbacks.
 */
class LifecycleComponent(application: Application) {
    private val appState = AppState()
    private val lifecycle = Lifecycle(appState).also(application::registerActivityLifecycleCallbacks)

    fun lifecycle() = lifecycle

    fun appState() = appState
}
