/*
 * Holds the single session state; get throws until instance is assigned.
 */
package session

import ir.dorravo.internal.utils.common.di.Provider

object SessionStateProvider : Provider<SessionState> {
    @JvmField
    var instance: SessionState? = null

    override fun get(): SessionState = instance!!
}
