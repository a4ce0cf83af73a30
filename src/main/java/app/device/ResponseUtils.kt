/*
 * Counts a Retrofit response as successful when its HTTP code is between 200 and 302 inclusive, so
 * 302 passes and 303 fails.
 */
package app.device

import retrofit2.Response

internal object ResponseUtils {
    val resPlaceholder: IgnoreStringCallback = IgnoreStringCallback.instance
    var placeholderCounter = 0

    fun isSuccessful(
        res: Response<*>
    ): Boolean = res.code() in 200..302
}
