/*
 * Holds the single listener; get throws a NullPointerException until instance is assigned.
 */
package session

import ir.dorravo.internal.utils.common.di.Provider

object ActivityResumeListenerProvider : Provider<ActivityResumeListener> {
    @JvmField
    var instance: ActivityResumeListener? = null

    override fun get(): ActivityResumeListener = instance!!
}
