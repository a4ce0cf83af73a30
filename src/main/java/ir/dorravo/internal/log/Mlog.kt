/*
 * Writes to Android's log under the single tag "Metrix", with the item's own tag in brackets
 * before the message. Mlog holds one Level per Android priority. Invoking a Level writes at once,
 * while its builder methods return a LogItem that is written only when log() is called. An item
 * given aggregate() is parked in the shared aggregations map under its key. Later items of that
 * key join its logs list until the cpu executor, after the window, removes the entry, lets fn
 * reshape it and writes it as one line.
 */
package ir.dorravo.internal.log

import android.util.Log
import ir.dorravo.internal.cpuExecutor
import ir.dorravo.internal.utils.common.Time

/**
 * The SDK's logger: Mlog.info(tag, message, data...) logs at once; Mlog.warn.message(...)...log()
 * builds a log item first, which may be aggregated with others of the same key.
 */
object Mlog {
    /**
     * Each Level carries an android.util.Log priority constant, from VERBOSE to ERROR, which
     * write() passes on unchanged.
     */
    val trace = MetrixLogger.Level(Log.VERBOSE)
    val debug = MetrixLogger.Level(Log.DEBUG)
    val info = MetrixLogger.Level(Log.INFO)
    val warn = MetrixLogger.Level(Log.WARN)
    val error = MetrixLogger.Level(Log.ERROR)
}

object MetrixLogger {
    private val aggregations = mutableMapOf<String, AggregatedLogItem>()

    class Level(private val priority: Int) {
        operator fun invoke(tag: String, message: String, vararg data: Pair<String, Any?>) =
            LogItem(priority).withTag(tag).message(message).withData(*data).log()

        operator fun invoke(tag: String, message: String, error: Throwable?, vararg data: Pair<String, Any?>) =
            LogItem(priority).withTag(tag).message(message).withError(error).withData(*data).log()

        // With no message given, the error's message is used, or its class's simple name when that
        // message is null.
        operator fun invoke(tag: String, error: Throwable, vararg data: Pair<String, Any?>) =
            LogItem(priority).withTag(tag).message(error.message ?: error.javaClass.simpleName).withError(error)
                .withData(*data).log()

        fun message(message: String) = LogItem(priority).message(message)

        fun withTag(tag: String) = LogItem(priority).withTag(tag)

        fun withError(error: Throwable?) = LogItem(priority).withError(error)
    }

    open class LogItem(internal val priority: Int) {
        internal var tag = "Metrix"
        internal var message = ""
        internal var error: Throwable? = null
        internal val data = linkedMapOf<String, Any?>()
        private var aggregation: Triple<String, Time, (AggregatedLogItem) -> Unit>? = null

        fun message(message: String) = apply { this.message = message }

        fun withTag(tag: String) = apply { this.tag = tag }

        fun withError(error: Throwable?) = apply { this.error = error }

        fun withData(key: String, value: Any?) = apply { data[key] = value }

        fun withData(vararg data: Pair<String, Any?>) = apply { this.data.putAll(data) }

        /**
         * Logs of the same key that arrive within the window are written as one item, built by fn.
         */
        fun aggregate(key: String, window: Time, fn: (AggregatedLogItem) -> Unit) =
            apply { aggregation = Triple(key, window, fn) }

        fun log() {
            // Without aggregate() the item is written at once and the aggregations map is never
            // touched.
            val (key, window, fn) = aggregation ?: return write(this)
            synchronized(aggregations) {
                // An entry for this key is already waiting, so the item only joins its logs and no
                // second task is scheduled.
                aggregations[key]?.let { it.logs.add(this); return }
                aggregations[key] = AggregatedLogItem(this)
            }
            // Only the first item of a key gets here. For example, three items with one key
            // arriving within a 5 s window become a single written line.
            cpuExecutor(window) {
                // Removing under the lock lets the next item of the same key open a fresh window.
                // fn runs outside the lock.
                val item = synchronized(aggregations) { aggregations.remove(key) } ?: return@cpuExecutor
                fn(item)
                write(item)
            }
        }
    }

    /**
     * Starts as a copy of the first item's tag, message, error and data, so fn can rewrite them
     * using everything in logs.
     */
    class AggregatedLogItem(first: LogItem) : LogItem(first.priority) {
        val logs = mutableListOf(first)

        init {
            tag = first.tag
            message = first.message
            error = first.error
            data.putAll(first.data)
        }
    }

    private fun write(item: LogItem) {
        // Data is printed through the map's toString, e.g. " {Code=404}". An error appends its
        // stack trace on the following lines.
        val data = if (item.data.isEmpty()) "" else " ${item.data}"
        val error = item.error?.let { "\n" + Log.getStackTraceString(it) } ?: ""
        Log.println(item.priority, "Metrix", "[${item.tag}] ${item.message}$data$error")
    }
}
