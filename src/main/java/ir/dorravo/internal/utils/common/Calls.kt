/*
 * Sends a Retrofit call asynchronously and runs whichever handler applies on the cpu executor
 * rather than on Retrofit's callback thread.
 */
package ir.dorravo.internal.utils.common

import ir.dorravo.internal.cpuExecutor
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 * Sends the call and hands its body, or the failure, to the cpu executor.
 */
fun <T> callBy(call: Call<T>, onSuccess: (T) -> Unit, onFailure: (Throwable) -> Unit) {
    call.enqueue(object : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) {
            val body = response.body()
            cpuExecutor {
                // A 2xx answer with a null body also counts as failure, wrapped in an
                // HttpException that carries the response's code.
                if (response.isSuccessful && body != null) onSuccess(body) else onFailure(HttpException(response))
            }
        }

        override fun onFailure(call: Call<T>, t: Throwable) {
            cpuExecutor { onFailure(t) }
        }
    })
}
