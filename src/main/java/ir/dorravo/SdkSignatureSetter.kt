/*
 * Deferred action that checks five signature parts and installs them as an SDKSignature on the
 * decoder obtained from the service registry.
 */
package ir.dorravo

import ir.dorravo.internal.MetrixException

internal class SdkSignatureSetter(
    private val version: Int, private val firstPart: Long,
    private val secondPart: Long, private val thirdPart: Long,
    private val fourthPart: Long
) : Function0<Unit> {

    override fun invoke() {
        ServiceRegistry.obtainComponent("Setting app secret failed")?.let { components ->
            components.provideSdkSignatureDecoder()?.run {
                // Version must be at least 1 and each part zero or more; for example, version 0 or
                // a part of -1 throws MetrixException and leaves the existing signature untouched.
                if (version <= 0 || firstPart < 0 || secondPart < 0 || thirdPart < 0 || fourthPart < 0) {
                    throw MetrixException("Invalid SDK signature was provided")
                }
                signature = SDKSignature(
                    version,
                    firstPart,
                    secondPart,
                    thirdPart,
                    fourthPart
                )
            }
        }
    }
}
