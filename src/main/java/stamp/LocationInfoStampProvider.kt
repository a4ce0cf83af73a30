/*
 * Builds the location stamp from the location resolver's result. It is computed on the first write
 * and cached by LazyMapStamp. The top level always has lat, lon and address keys. If the resolver
 * returns null, all three are null. If only the address is missing, lat and lon are still set. A
 * missing ModuleComponent throws MetrixException.
 */
package stamp

import ir.dorravo.internal.MetrixException
import ir.dorravo.internal.MetrixInternals
import wiring.ModuleComponent

internal object LocationInfoStampProvider : LazyMapStamp() {
    override val stampType = StampType.LOCATION_INFO_STAMP
    lateinit var metrix: ModuleComponent

    override fun collectData(): Map<String, Any?> {
        val moduleComponent = MetrixInternals.getComponent(ModuleComponent::class.java)
        if (moduleComponent != null) {
            metrix = moduleComponent
            val locationResolver = moduleComponent.provideLocationResolver()
            val locationInfo = locationResolver.locationInfo()
            val addressInfo = locationInfo?.addressInfo
            // This nested map carries its own lat and lon taken from addressInfo. They are
            // separate from the top-level coordinates read from locationInfo below.
            val address = if (addressInfo == null) null else mapOf(
                    "featureName" to addressInfo.featureName,
                    "adminArea" to addressInfo.adminArea,
                    "subAdminArea" to addressInfo.subAdminArea,
                    "locality" to addressInfo.locality,
                    "subLocality" to addressInfo.subLocality,
                    "thoroughfare" to addressInfo.thoroughfare,
                    "subThoroughfare" to addressInfo.subThoroughfare,
                    "premises" to addressInfo.premises,
                    "postalCode" to addressInfo.postalCode,
                    "countryCode" to addressInfo.countryCode,
                    "countryName" to addressInfo.countryName,
                    "lat" to addressInfo.latitude,
                    "lon" to addressInfo.longitude)
            return mapOf("lat" to locationInfo?.latitude,
                    "lon" to locationInfo?.longitude,
                    "address" to address)
        } else throw MetrixException("Error trying to retrieve Metrix instance in stamp data provider")
    }
}
