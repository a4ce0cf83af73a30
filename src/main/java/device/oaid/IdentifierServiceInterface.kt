/*
 * Describes the open device identifier binder service and calls it across processes. The proxy
 * writes the interface token, sends a transaction code and reads the reply, so its token and codes
 * must match those of the remote service.
 */
package device.oaid

import android.os.Binder
import android.os.IBinder
import android.os.Parcel

/**
 * The open device identifier service (OAID) as its AIDL describes it.
 */
interface IdentifierServiceInterface {
    fun getOaid(): String?

    fun isTrackingLimited(): Boolean?

    abstract class IdentifierServiceStub : Binder(), IdentifierServiceInterface {
        companion object {
            const val DESCRIPTOR = "com.uodis.opendevice.aidl.OpenDeviceIdentifierService"
            /**
             * Codes follow declaration order from FIRST_CALL_TRANSACTION, so the remote side must
             * number its methods the same way.
             */
            const val TRANSACTION_GET_OAID = IBinder.FIRST_CALL_TRANSACTION
            const val TRANSACTION_IS_TRACKING_LIMITED = IBinder.FIRST_CALL_TRANSACTION + 1
        }

        /**
         * Calls the service in another process through its binder.
         */
        class IdentifierServiceProxy(private val remote: IBinder) : IdentifierServiceInterface {
            private fun <T> call(code: Int, read: Parcel.() -> T): T {
                val data = Parcel.obtain()
                val reply = Parcel.obtain()
                try {
                    data.writeInterfaceToken(DESCRIPTOR)
                    remote.transact(code, data, reply, 0)
                    // Rethrows an exception the service wrote into the reply, before any result is
                    // read.
                    reply.readException()
                    return reply.read()
                } finally {
                    // Both parcels go back to the pool even when transact or readException throws.
                    reply.recycle()
                    data.recycle()
                }
            }

            override fun getOaid(): String? = call(TRANSACTION_GET_OAID) { readString() }

            /**
             * The service sends an int; any nonzero value means limited, so this returns true or
             * false, never null.
             */
            override fun isTrackingLimited(): Boolean? = call(TRANSACTION_IS_TRACKING_LIMITED) { readInt() != 0 }
        }
    }
}
