/*
 * Base for stored events whose equality and hash depend only on the id.
 */
package app.core

import ir.dorravo.internal.utils.common.Time

abstract class StoredEvent {
    abstract val type: EventType
    abstract val id: String
    abstract val time: Time

    /**
     * Returns true only for an Event whose id matches this id.
     */
    override fun equals(other: Any?): Boolean =
        if (other is Event) id == other.id else false

    override fun hashCode(): Int = id.hashCode()
}
