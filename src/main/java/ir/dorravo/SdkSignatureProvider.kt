/*
 * Hands out one SdkSignatureDecoder, created on the first get call and returned again on every
 * later call.
 */
package ir.dorravo

import ir.dorravo.internal.utils.common.di.Provider

@Suppress("UNCHECKED_CAST")
object SdkSignatureProvider : Provider<SdkSignatureDecoder> {
    private var signatureInstance: SdkSignatureDecoder? = null

    override fun get(): SdkSignatureDecoder {
        if (signatureInstance == null) {
            signatureInstance = SdkSignatureDecoder()
        }
        return signatureInstance!!
    }
}
