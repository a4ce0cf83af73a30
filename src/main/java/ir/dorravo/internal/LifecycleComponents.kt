/*
 * Holds a LifecycleState that is created anew for each LifecycleComponents instance.
 */
package ir.dorravo.internal

import android.content.Context
import ir.dorravo.internal.utils.common.LifecycleState

class LifecycleComponents(context: Context) {
    val lifecycleState = LifecycleState()
}
