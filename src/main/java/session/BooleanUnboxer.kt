/*
 * Function object that returns its Boolean argument unchanged, as an identity mapper.
 */
package session

internal object BooleanUnboxer : (Boolean) -> Boolean {
    override fun invoke(value: Boolean): Boolean {
        return value
    }

}
