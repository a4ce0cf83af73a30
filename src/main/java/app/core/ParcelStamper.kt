/*
 * Pairs each parcel with one fixed, ordered list of stamp objects by wrapping both in a
 * StampedParcel. The list is built once per ParcelStamper and shared by every parcel it stamps.
 */
package app.core

import ir.dorravo.messaging.Parcel
import stamp.AcquisitionStampProvider
import stamp.AppInfoStampProvider
import stamp.ConfigStampProvider
import stamp.ConnectionInfoStampProvider
import stamp.DeviceInfoStampProvider
import stamp.LocationInfoStampProvider
import stamp.ReferrerInfoStamp
import stamp.ReferrersListStamp
import stamp.SimInfoStamp
import stamp.SystemAttributesStamp
import stamp.UserGlobalAttributesStamp
import stamp.UserInfoStamp

/**
 * Adds every stamp to a parcel; they are written under its metaData.
 */
class ParcelStamper {
    private val stamps = listOf(
        AcquisitionStampProvider,
        AppInfoStampProvider,
        ReferrerInfoStamp,
        LocationInfoStampProvider,
        ConnectionInfoStampProvider,
        DeviceInfoStampProvider,
        SimInfoStamp,
        UserInfoStamp,
        SystemAttributesStamp,
        UserGlobalAttributesStamp,
        ReferrersListStamp,
        ConfigStampProvider,
    )

    /**
     * Returns a new wrapper each call and leaves parcel itself untouched; the same stamps list is
     * passed every time.
     */
    fun stampParcel(parcel: Parcel) = StampedParcel(parcel, stamps)
}
