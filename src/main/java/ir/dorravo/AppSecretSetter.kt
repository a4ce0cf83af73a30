/*
 * Deferred action that, when invoked, hands the stored secret to the registry's signature decoder,
 * doing nothing if either lookup yields null.
 */
package ir.dorravo

internal class AppSecretSetter(private val secret: String) : Function0<Unit> {
    override fun invoke() {
        ServiceRegistry.obtainComponent("Setting app secret failed")?.let { components ->
            components.provideSdkSignatureDecoder()?.run {
                decodeSignature(secret)
            }
        }
    }
}
