package ir.dorravo.internal.utils.common.rx

import ir.dorravo.internal.cpuExecutor
import ir.dorravo.internal.log.Mlog
import ir.dorravo.internal.utils.common.Time

/**
 * A stream of values handed to every subscriber in the order they subscribed.
 */
abstract class Relay<T> {
    private val subscribers = mutableListOf<(T) -> Unit>()

    open fun accept(value: T) {
        synchronized(subscribers) { subscribers.toList() }.forEach { it(value) }
    }

    open fun subscribe(subscriber: (T) -> Unit) {
        synchronized(subscribers) { subscribers.add(subscriber) }
    }

    private fun derived(onValue: Relay<T>.(T) -> Unit): Relay<T> =
        PublishRelay<T>().also { relay -> subscribe { relay.onValue(it) } }

    fun filter(predicate: (T) -> Boolean): Relay<T> = derived { if (predicate(it)) accept(it) }

    /**
     * Emits the latest value once no new value has arrived for the given time, on the cpu executor.
     */
    fun debounce(time: Time): Relay<T> {
        var arrivals = 0L
        return derived { value ->
            val arrival = ++arrivals
            cpuExecutor(time) { if (arrivals == arrival) accept(value) }
        }
    }

    /**
     * Emits every count-th value.
     */
    fun emitEvery(count: Int): Relay<T> {
        var seen = 0
        return derived { value -> if (++seen % count == 0) accept(value) }
    }
}

open class PublishRelay<T> : Relay<T>()

/**
 * Keeps the latest value and hands it to each new subscriber.
 */
class BehaviorRelay<T> : Relay<T>() {
    @Volatile
    private var latest: T? = null

    override fun accept(value: T) {
        latest = value
        super.accept(value)
    }

    override fun subscribe(subscriber: (T) -> Unit) {
        super.subscribe(subscriber)
        latest?.let(subscriber)
    }
}

fun <T> Relay<T>.justDo(onNext: (T) -> Unit) = justDo(onNext) { error ->
    Mlog.error("Utils", "Unhandled error in relay subscriber", error)
}

/**
 * Errors thrown by onNext go to onError instead of the emitter.
 */
fun <T> Relay<T>.justDo(onNext: (T) -> Unit, onError: (Throwable) -> Unit) = subscribe { value ->
    try {
        onNext(value)
    } catch (e: Exception) {
        onError(e)
    }
}
