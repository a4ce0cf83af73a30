/*
 * Holds an OAID and its limited-tracking flag; either may be null when unknown.
 */
package app.device

data class OaidInfo constructor(
    val oaid: String? = null,
    val isLimitedOaidTracking: Boolean? = null,
)
