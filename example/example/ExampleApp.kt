package example

import ir.dorravo.Metrix
import ir.dorravo.SdkTest
import ir.dorravo.messaging.RevenueCurrency
import org.junit.Test

/**
 * A short host app for the SDK, run under Robolectric by `mvn -q test -Dtest=ExampleApp`. Its
 * start-up (SdkTest) points the SDK at the analytics server stand-in and calls
 * Metrix.initialize(app, appId) as Application.onCreate would; then the app tracks a few things and
 * prints every parcel the server received.
 */
class ExampleApp : SdkTest() {
    @Test
    fun run() {
        Metrix.setStore("myket")
        Metrix.addUserAttributes(mapOf("plan" to "gold"))
        Metrix.newEvent("signup", mapOf("method" to "email"))
        // Over the limit of 50 attributes: the SDK warns and drops this event.
        Metrix.newEvent("rejected", (1..60).associate { "key$it" to "value" })
        Metrix.newRevenue("purchase", 120_000.0, RevenueCurrency.IRR, "order-1")

        // The SDK posts after 30 s without new events; WorkManager then runs its poster.
        advance(30_000)
        postEvents()
        server.posts.forEach { println(it.body) }
    }
}
