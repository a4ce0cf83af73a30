/*
 * Global mutable app id, exposed to Java callers as a plain static field.
 */
package ir.dorravo.internal

internal object StringStore {
    @JvmField
    var appId: String = ""
}
