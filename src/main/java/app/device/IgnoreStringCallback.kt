/*
 * A String callback that ignores its argument, shared through one companion instance.
 */
package app.device

internal class IgnoreStringCallback : (String) -> Unit {
    override fun invoke(
        str: String
    ): Unit = Unit

    internal companion object {
        val instance: IgnoreStringCallback = IgnoreStringCallback()
    }
}
