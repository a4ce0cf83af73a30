/*
 * Wraps an initial attribution request as a task for an executor.
 */
package ir.dorravo

internal class AttributionRequestTask(private val manager: AttributionManager) : () -> Unit {
    override fun invoke() {
        AttributionManager.requestAttribution(manager)
    }
}
