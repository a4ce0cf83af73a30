/*
 * Looks up the module component and logs its absence unless developer mode is on or the message is
 * empty.
 */
package ir.dorravo

import android.util.Log
import ir.dorravo.internal.MetrixException
import ir.dorravo.internal.MetrixInternals
import wiring.ModuleComponent

internal object ServiceRegistry {
    fun obtainComponent(errorMessage: String): ModuleComponent? {
        val componentInstance = MetrixInternals.getComponent(ModuleComponent::class.java)
        if (componentInstance == null && !MetrixInternals.developerMode && errorMessage.isNotEmpty()) {
            // The exception is only attached to the log entry for its stack trace and is not
            // thrown.
            val exception =
                MetrixException("Unable to obtain the Metrix component. This probably means Metrix initialization has failed.")
            Log.e("Metrix", errorMessage, exception)
        }
        return componentInstance
    }
}
