/*
 * Stand-in for the device's open device identifier (OAID) service, a device service that is not
 * rebuilt here. Registered with Robolectric, it answers over its binder, as the remote service
 * does, with the OAID given to it. Built for the example and the tests only.
 */
package stubs

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Binder
import android.os.Parcel
import device.oaid.IdentifierServiceInterface.IdentifierServiceStub
import org.robolectric.Shadows.shadowOf

class IdentifierServiceStandIn(private val oaid: String, private val trackingLimited: Boolean) : Binder() {
    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        data.enforceInterface(IdentifierServiceStub.DESCRIPTOR)
        reply!!.writeNoException()
        when (code) {
            IdentifierServiceStub.TRANSACTION_GET_OAID -> reply.writeString(oaid)
            IdentifierServiceStub.TRANSACTION_IS_TRACKING_LIMITED -> reply.writeInt(if (trackingLimited) 1 else 0)
            else -> return super.onTransact(code, data, reply, flags)
        }
        return true
    }

    fun register(application: Application) {
        val intent = Intent("com.uodis.opendevice.OPENIDS_SERVICE").setPackage("com.huawei.hwid")
        val component = ComponentName("com.huawei.hwid", "com.huawei.hms.opendevice.OpenDeviceIdentifierService")
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(intent, component, this)
    }
}
