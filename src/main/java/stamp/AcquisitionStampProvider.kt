/*
 * Builds the acquisition stamp from the current attribution data. As a DirectMapStamp, it reads
 * that data again on every JSON write. collectData looks up the ModuleComponent, keeps it in
 * metrix, then maps six attribution fields to keys. If no component is registered it throws
 * MetrixException, so it can only run once the component exists.
 */
package stamp

import ir.dorravo.internal.MetrixException
import ir.dorravo.internal.MetrixInternals
import wiring.ModuleComponent

internal object AcquisitionStampProvider : DirectMapStamp() {
    override val stampType = StampType.ACQUISITION_INFO_STAMP
    /**
     * Assigned only inside a successful collectData call; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var metrix: ModuleComponent

    override fun collectData(): Map<String, Any?> {
        val moduleComponent = MetrixInternals.getComponent(ModuleComponent::class.java)
        if (moduleComponent != null) {
            metrix = moduleComponent
            val attributionManager = moduleComponent.provideAttributionManager()
            val attributionData = attributionManager.attributionData
            return mapOf("source" to attributionData.acquisitionSource,
                    "campaign" to attributionData.acquisitionCampaign,
                    "adSet" to attributionData.acquisitionAdSet,
                    "ad" to attributionData.acquisitionAd,
                    "trackerToken" to attributionData.trackerToken,
                    "subId" to attributionData.acquisitionSubId)
        } else throw MetrixException("Error trying to retrieve Metrix instance in stamp data provider")
    }

}
