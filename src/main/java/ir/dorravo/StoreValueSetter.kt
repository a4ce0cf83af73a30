package ir.dorravo

internal class StoreValueSetter(private val value: String) : () -> Unit {
    override fun invoke() {
        // Skipped if the component or its SDK state is null.
        ServiceRegistry.obtainComponent("Unable to set store")?.provideSdkState()?.storeValue = value
    }
}
