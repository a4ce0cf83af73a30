package app.core

import ir.dorravo.internal.utils.common.Time

internal sealed class Event {

    abstract fun getName(): String

    abstract fun getId(): String

    abstract fun getSession(): SendingStrategy

    abstract fun getTimestamp(): Time

    abstract fun getType(): EventType

    /**
     * Events are equal exactly when their ids match, and hashCode uses the same id so sets and
     * maps stay consistent.
     */
    override fun equals(other: Any?) = other is Event && this.getId() == other.getId()

    override fun hashCode() = getId().hashCode()
}
