/*
 * Turns the device's last known location into a LocationInfo, adding a reverse-geocoded address
 * when one is found. No provider is asked for a fresh fix; only cached locations are read.
 * LocationResolverProvider builds one shared resolver from the registered context on first call.
 */
package app.device

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Geocoder
import android.location.LocationManager
import ir.dorravo.internal.log.Mlog
import ir.dorravo.internal.utils.common.di.Provider
import wiring.ComponentRegistry

internal class LocationResolver(private val context: Context) {
    /**
     * The most recent last known location of the enabled providers, with its address; null
     * without a location permission or a known location.
     */
    @SuppressLint("MissingPermission")
    fun locationInfo(): LocationInfo? {
        // Holding either the fine or the coarse permission is enough to go on.
        val permitted = listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            .any { context.checkCallingOrSelfPermission(it) == PackageManager.PERMISSION_GRANTED }
        if (!permitted) return null
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return null
        val location = runCatching {
            // Only enabled providers are asked, and of their cached fixes the newest by time wins,
            // so one at time 100 beats one at time 90; an exception or no fix returns null.
            manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
        }.getOrNull() ?: return null
        // The Geocoder call is synchronous; if it fails only the address is dropped and the
        // coordinates are still returned.
        val address = try {
            @Suppress("DEPRECATION")
            Geocoder(context).getFromLocation(location.latitude, location.longitude, 1)?.firstOrNull()
        } catch (e: Exception) {
            Mlog.debug("Device", "Address lookup failed", "Reason" to e.toString())
            null
        }
        // The top-level coordinates come from the location; the address carries its own
        // coordinates, which can differ.
        return LocationInfo(location.latitude, location.longitude, address?.let {
            LocationAddressInfo(
                featureName = it.featureName,
                adminArea = it.adminArea,
                subAdminArea = it.subAdminArea,
                locality = it.locality,
                subLocality = it.subLocality,
                thoroughfare = it.thoroughfare,
                subThoroughfare = it.subThoroughfare,
                premises = it.premises,
                postalCode = it.postalCode,
                countryCode = it.countryCode,
                countryName = it.countryName,
                latitude = it.latitude,
                longitude = it.longitude,
            )
        })
    }
}

internal object LocationResolverProvider : Provider<LocationResolver> {
    private var instance: LocationResolver? = null

    override fun get(): LocationResolver {
        if (instance == null) {
            instance = LocationResolver(ComponentRegistry.referrerComponent.context())
        }
        return instance!!
    }
}
