package ir.dorravo.internal.network

import ir.dorravo.internal.MetrixMoshi
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

object ServiceGenerator {
    /**
     * When set, every request goes to this server instead of the host it names.
     */
    @Volatile
    var serverOverride: HttpUrl? = null

    /**
     * Redirects are not followed, so the tracker's Location header reaches the caller.
     */
    private val client = OkHttpClient.Builder()
        .followRedirects(false)
        .addInterceptor { chain ->
            val request = chain.request()
            val server = serverOverride ?: return@addInterceptor chain.proceed(request)
            val url = request.url.newBuilder().scheme(server.scheme).host(server.host).port(server.port).build()
            chain.proceed(request.newBuilder().url(url).build())
        }
        .build()

    fun <T> createService(baseUrl: String, service: Class<T>, moshi: MetrixMoshi): T =
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(MoshiConverterFactory.create(moshi.moshi))
            .build()
            .create(service)
}
