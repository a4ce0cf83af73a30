/*
 * Actions describing stored-event changes: storing one event or removing one by id.
 */
package app.core

sealed class EventAction {
    class StoreEvent(val storedEvent: Event) : EventAction()
    class RemoveEvent(val eventId: String) : EventAction()
}
