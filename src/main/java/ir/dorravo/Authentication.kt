package ir.dorravo

/**
 * Turns the kept SDK signature into the Authorization header value; null without a signature.
 */
class Authentication(private val signatureDecoder: SdkSignatureDecoder) {
    fun authorizationValue(): String? = signatureDecoder.signature?.run {
        "Signature version=$version, parts=$firstPart:$secondPart:$thirdPart:$fourthPart"
    }
}
