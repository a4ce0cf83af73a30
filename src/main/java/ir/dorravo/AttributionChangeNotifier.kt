/*
 * Hands a listener the manager's attribution data as read when this runs, not when it was built.
 */
package ir.dorravo

internal class AttributionChangeNotifier(
    private val listener: OnAttributionChangeListener,
    private val manager: AttributionManager,
) : () -> Unit {

    override fun invoke() {
        listener.onAttributionChanged(manager.attributionData)
    }
}
