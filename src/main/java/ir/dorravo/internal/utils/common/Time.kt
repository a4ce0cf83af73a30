package ir.dorravo.internal.utils.common

import java.util.concurrent.TimeUnit

/**
 * A span of time in the given unit. It is written to JSON as milliseconds.
 */
class Time(val value: Long, val unit: TimeUnit) {
    fun toMillis(): Long = unit.toMillis(value)

    fun toSeconds(): Long = unit.toSeconds(value)

    operator fun minus(other: Time): Time = Time(toMillis() - other.toMillis(), TimeUnit.MILLISECONDS)

    override fun equals(other: Any?): Boolean = other is Time && other.toMillis() == toMillis()

    override fun hashCode(): Int = toMillis().hashCode()

    override fun toString(): String = "${toMillis()}ms"
}

fun millis(value: Long): Time = Time(value, TimeUnit.MILLISECONDS)

fun Number.millis(): Time = millis(toLong())

fun seconds(value: Long): Time = Time(value, TimeUnit.SECONDS)

fun nowMillis(): Long = System.currentTimeMillis()

fun now(): Time = millis(nowMillis())

/**
 * base * 2^power seconds: 10 with power 0 is 10 s, with power 2 it is 40 s.
 */
fun secondsExponentialBackoff(base: Long, power: Int): Time = seconds(base shl power)
