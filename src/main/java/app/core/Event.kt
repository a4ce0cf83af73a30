/*
 * Base type for events. Equality and hashing use only id, so events with equal ids match whatever
 * their other fields hold.
 */
package app.core

import ir.dorravo.internal.utils.common.Time

abstract class Event {

    abstract val type: EventType

    abstract val id: String

    abstract val time: Time

    abstract val sendPriority: SendingStrategy

    abstract val connectionType: String

    override fun equals(other: Any?) = other is Event && this.id == other.id

    override fun hashCode() = id.hashCode()
}
