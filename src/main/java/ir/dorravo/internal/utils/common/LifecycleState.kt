package ir.dorravo.internal.utils.common

/**
 * A state that is reached once. Blocks waiting for it run when it is completed, or at once when it
 * already is.
 */
class LifecycleState {
    private val waiting = mutableListOf<() -> Unit>()
    private var completed = false

    fun complete() {
        val blocks = synchronized(this) {
            if (completed) return
            completed = true
            waiting.toList().also { waiting.clear() }
        }
        blocks.forEach { it() }
    }

    fun wait(block: () -> Unit) {
        synchronized(this) {
            if (!completed) {
                waiting.add(block)
                return
            }
        }
        block()
    }
}
