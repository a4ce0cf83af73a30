package ir.dorravo.messaging

/**
 * Thrown when restoring events fails.
 */
internal class EventRestoreException(cause: Throwable?) : Exception("Restoring events failed", cause)
