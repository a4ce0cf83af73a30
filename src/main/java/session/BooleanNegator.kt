/*
 * Function object that returns the opposite of its Boolean argument.
 */
package session

internal object BooleanNegator : (Boolean) -> Boolean {
    override fun invoke(value: Boolean): Boolean {
        return !value
    }
}
