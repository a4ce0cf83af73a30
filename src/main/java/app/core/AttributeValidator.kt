package app.core

import app.device.NetworkInfoHelper
import ir.dorravo.SdkState
import ir.dorravo.internal.ServerConfig
import ir.dorravo.messaging.EventsPostManager
import session.LastSessionEndTimeHolder
import session.SessionState

class AttributeValidator(
    private val postOffice: EventsPostManager,
    private val sessionIdProvider: SessionState,
    private val serverConfig: ServerConfig,
    private val userConfiguration: SdkState,
    private val lastSessionHolder: LastSessionEndTimeHolder,
    private val networkInfoHelper: NetworkInfoHelper,
) {

    fun validateAttributes(
        attributes: Map<String, String>,
    ): Boolean {
        // A map with too many entries fails here, while an empty map passes because all() over no
        // elements is true.
        if (attributes.size > serverConfig.config.maxEventAttributesCount) return false
        // Limits count UTF-8 bytes, not characters, so "é" counts as 2, and keys and values share
        // the same maximum.
        return attributes.map { attr ->
            attr.key.toByteArray().size <= serverConfig.config.maxEventAttributesLength &&
                    (attr.value?.toByteArray()?.size ?: 0) <= serverConfig.config.maxEventAttributesLength
        }.all { it }
    }

}
