package ir.dorravo

import android.util.Base64
import com.squareup.moshi.Moshi
import ir.dorravo.internal.MetrixException
import ir.dorravo.internal.StringStore

/**
 * Reverses a letter shift keyed by the app id, then decodes URL-safe Base64 JSON into an
 * SDKSignature.
 */
class SdkSignatureDecoder {
    var signature: SDKSignature? = null

    fun decodeSignature(encodedSignature: String) {
        val appId = StringStore.appId
        // The key is the app id repeated up to the length of the signature
        val key = buildString {
            var j = 0
            val size = appId.length
            while (this.length < encodedSignature.length) {
                if (j == size) {
                    j = 0
                }
                append(appId[j])
                j++
            }
        }
        val decodeBuilder = StringBuilder()
        encodedSignature.forEachIndexed { index, char ->
            val keyChar = key[index]
            // Letters are shifted by 14 minus the position of their key letter, other characters are kept
            val keyCode = keyChar.lowercaseChar().code
            when {
                char.isLowerCase() -> {
                    // The added 26 keeps the sum non-negative for letter keys. Example: char 'c'
                    // (99) with key 'a' (97) gives (2 + 14 + 26) % 26 = 16, which is 'q'.
                    val shiftedChar = (char.code - keyCode + 14 + 26) % 26
                    decodeBuilder.append('a' + shiftedChar)
                }

                char.isUpperCase() -> {
                    val lowercaseChar = char.lowercaseChar()
                    val shiftedChar = (lowercaseChar.code - keyCode + 14 + 26) % 26
                    // Upper-case letters use the lower-case shift and keep their case.
                    decodeBuilder.append(('a' + shiftedChar).uppercaseChar())
                }

                else -> {
                    decodeBuilder.append(char)
                }
            }
        }
        // Malformed Base64, a null JSON result and any parse failure all end in the same MetrixException.
        signature = try {
            val base64 = Base64.decode(decodeBuilder.toString(), Base64.URL_SAFE)
            val decodedString = base64.decodeToString()
            Moshi.Builder()
                .build()
                .adapter(SDKSignature::class.java)
                .fromJson(decodedString) ?: throw MetrixException("Invalid SDK signature was provided")
        } catch (e: Exception) {
            throw MetrixException("Invalid SDK signature was provided")
        }
    }
}
