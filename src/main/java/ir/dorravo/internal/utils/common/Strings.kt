package ir.dorravo.internal.utils.common

import java.net.URLDecoder
import java.util.Locale

object IdGenerator {
    private val characters = ('a'..'z') + ('0'..'9')

    fun generateId(length: Int = 16): String = (1..length).map { characters.random() }.joinToString("")
}

fun String.toLowerCase(): String = lowercase(Locale.ROOT)

/**
 * Reads a parameter from a query string such as "a=1&b=2", or from the query part of a URL.
 */
fun String.getQueryParameter(name: String): String? =
    substringAfter('?').split('&')
        .map { it.split('=', limit = 2) }
        .firstOrNull { it[0] == name }
        ?.let { URLDecoder.decode(it.getOrElse(1) { "" }, "UTF-8") }
