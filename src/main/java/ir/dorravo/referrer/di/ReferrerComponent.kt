/*
 * Builds the referrer module's objects: its own MetrixStorage over the core's MetrixMoshi, one
 * ReferrerLifecycle, and a Referrer that uses both. Each accessor returns the same instance every
 * time.
 */
package ir.dorravo.referrer.di

import android.content.Context
import ir.dorravo.internal.MetrixStorage
import ir.dorravo.internal.di.MetrixInternalComponent
import ir.dorravo.referrer.Referrer
import ir.dorravo.referrer.internal.ReferrerLifecycle

class ReferrerComponent(private val context: Context, internalComponent: MetrixInternalComponent) {
    private val metrixStorage = MetrixStorage(context, internalComponent.metrixMoshi())
    private val referrerLifecycle = ReferrerLifecycle()
    private val referrer = Referrer(context, metrixStorage, referrerLifecycle)

    fun context() = context

    fun referrerLifecycle() = referrerLifecycle

    fun referrer() = referrer

    fun metrixStorage() = metrixStorage
}
