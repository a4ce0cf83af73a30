/*
 * Manages one service binding and passes its binder to other code through a one-slot queue.
 * Connection callbacks and offerBinder replace the queued binder, disconnection clears it, and
 * binder death unbinds.
 */
package device.oaid

import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.os.IBinder
import ir.dorravo.internal.log.Mlog
import java.util.concurrent.LinkedBlockingQueue

class BinderConnection(val context: Context) : ServiceConnection, IBinder.DeathRecipient {

    // Holds the most recently connected binder.
    val binders: LinkedBlockingQueue<IBinder?> = LinkedBlockingQueue(1)
    /**
     * Set by callers before binding; unbind returns early while it is false, so repeated unbind
     * calls do nothing.
     */
    var bound = false

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        offerBinder(service)
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        try {
            binders.clear()
        } catch (e: Exception) {
            Mlog.warn("Utils", e)
        }
    }

    override fun binderDied() {
        unbind()
    }

    fun unbind() {
        if (!bound)
            return
        try {
            bound = false
            try {
                binders.clear()
            } catch (e: Exception) {
                Mlog.warn("Utils", e)
            }
            context.unbindService(this)
        } catch (e: Exception) {
            Mlog.error("Utils", e)
        }
    }

    fun offerBinder(service: IBinder?) {
        try {
            // Clearing first frees the single slot so add cannot overflow; a null service makes
            // add throw, which is logged and leaves the queue empty.
            binders.clear()
            binders.add(service)
        } catch (e: Exception) {
            Mlog.warn("Utils", e)
        }
    }
}
