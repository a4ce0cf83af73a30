/*
 * Bundles the key-value store and session state into one holder.
 */
package ir.dorravo.internal

import app.device.KeyValueStore
import session.SessionState

class DatabaseComponents(
    val legacyDatabase: KeyValueStore,
    val sessionState: SessionState
)
