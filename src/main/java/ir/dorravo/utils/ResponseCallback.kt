/*
 * A Retrofit callback for requests whose answer matters only through one header. When
 * ResponseUtils judges the answer successful and the header is present, its value goes to block. A
 * missing header or a failed answer is only logged, with the status code.
 */
package ir.dorravo.utils

import app.device.ResponseUtils
import ir.dorravo.internal.log.Mlog
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Hands the given header of an accepted answer to the block.
 */
internal class ResponseCallback(private val header: String, private val block: (String) -> Unit) : Callback<Void> {
    override fun onResponse(call: Call<Void>, response: Response<Void>) {
        val value = response.headers()[header]
        if (ResponseUtils.isSuccessful(response) && value != null) {
            block(value)
        } else {
            Mlog.warn("Network", "Request answered without the expected header", "Code" to response.code(), "Header" to header)
        }
    }

    override fun onFailure(call: Call<Void>, t: Throwable) {
        Mlog.error("Network", "Request failed", t)
    }
}
