package stamp

import wiring.ModuleComponent

/**
 * Only sets the stamp type; data collection is inherited from ReferrersListStampProvider.
 */
object ReferrersListStamp : ReferrersListStampProvider() {
    override val stampType = StampType.REFERRERS_LIST_STAMP
    private lateinit var metrix: ModuleComponent
}
