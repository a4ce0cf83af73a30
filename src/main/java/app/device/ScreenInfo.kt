/*
 * Holds screen layout, size, density, orientation and format; each field may be null.
 */
package app.device

internal data class ScreenInfo internal constructor(
    val layoutSize: Int?,
    val width: Int?,
    val height: Int?,
    val density: Int?,
    val orientation: String?,
    val screenFormat: String?,
)
