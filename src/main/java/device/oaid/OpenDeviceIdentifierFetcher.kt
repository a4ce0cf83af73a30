/*
 * Fetches an OAID and a tracking-limit flag from a bound service. fetchIdentifiers either reuses a
 * queued binder or starts a new binding, then waits up to three seconds for the binder to arrive
 * through the shared BinderConnection. It puts the binder back afterwards. When binding fails or
 * no binder arrives in time, both OaidInfo fields are null.
 */
package device.oaid

import android.content.Context
import android.content.Intent
import android.os.IBinder
import app.device.OaidInfo
import ir.dorravo.internal.log.Mlog
import java.util.concurrent.TimeUnit

class OpenDeviceIdentifierFetcher(val connector: BinderConnection, val context: Context) {
    var count = 0

    fun fetchIdentifiers(): OaidInfo {
        val identifierInterface: IdentifierServiceInterface? = bindConnector()?.run {
            val binder: IBinder? = try {
                binders.poll(3000, TimeUnit.MILLISECONDS)
            } catch (e: InterruptedException) {
                Mlog.error("Utils", e)
                return@run null
            }
            // Putting the binder back lets the next call's bindConnector find it queued and skip
            // rebinding.
            offerBinder(binder)
            if (binder != null) {
                // Use the local implementation when available, otherwise talk to the remote service.
                val local = binder.queryLocalInterface(IdentifierServiceInterface.IdentifierServiceStub.DESCRIPTOR)
                if (local is IdentifierServiceInterface) local
                else IdentifierServiceInterface.IdentifierServiceStub.IdentifierServiceProxy(binder)
            } else null
        }
        return OaidInfo(identifierInterface?.getOaid(), identifierInterface?.isTrackingLimited())
    }

    private fun bindConnector(): BinderConnection? {
        // A binder is already queued, so the existing connection is reused.
        if (connector.binders.isNotEmpty())
            return connector

        var success = false
        try {
            val intent = Intent("com.uodis.opendevice.OPENIDS_SERVICE")
                .setPackage("com.huawei.hwid")
            // This is set before bindService so that unbind in the finally block really releases a
            // binding that failed or threw.
            connector.bound = true
            success = context.bindService(intent, connector, Context.BIND_AUTO_CREATE)
            if (success)
                return connector
        } catch (e: Exception) {
            Mlog.error("Utils", e)
        } finally {
            if (!success)
                connector.unbind()
        }
        return null
    }
}
