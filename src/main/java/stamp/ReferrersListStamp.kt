/*
 * Tags the referrers list stamp with its type and holds a lateinit component that must be assigned
 * before it is read.
 */
package stamp

import wiring.ModuleComponent

internal object ReferrersListStamp : ReferrersListStampProvider() {
    override val stampType = StampType.REFERRERS_LIST_STAMP
    lateinit var metrix: ModuleComponent
}
