package ir.dorravo

import android.util.Log
import ir.dorravo.internal.log.Mlog

/**
 * This class handles actions related to user attributes.
 *
 * @param attributes The attributes we want to update.
 */
class UserAttributesAction(private val attributes: Map<String, String>?) : () -> Unit {

    override fun invoke() {
        // Nothing happens when no component or attribute validator is available.
        ServiceRegistry.obtainComponent("Unable to add user attributes")?.provideAttributeValidator()?.let { attributeValidator ->
            if (attributeValidator.validateAttributes(attributes ?: mapOf())) {
                // A set that fails validation is dropped whole. Keys that already exist are
                // overwritten.
                attributeValidator.sdkState.properties.putAll(attributes ?: mapOf())
            } else {
                Mlog.warn("Event", "User attributes exceed the limits. They will be ignored.")
                Log.w("Metrix", "User attributes exceed the Metrix limits. They will be ignored.")
            }
        }
    }
}
