package ir.dorravo

/**
 * Checks every stored referrer for a deferred deeplink.
 */
internal class ReferrerDeeplinkAction(private val handler: DeferredDeeplinkHandler) : () -> Unit {
    override fun invoke() {
        // Referrers without a referrer string are skipped; every other one can launch a deeplink.
        handler.referrer.allReferrerData.forEach { referrerData ->
            DeferredDeeplinkHandler.processReferrer(handler, referrerData.referrer ?: return@forEach)
        }
    }
}
