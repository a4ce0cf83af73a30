/*
 * Nullable coordinates plus an optional address, each passed explicitly without defaults.
 */
package app.device

data class LocationInfo(val latitude: Double?, val longitude: Double?, val addressInfo: LocationAddressInfo?)
