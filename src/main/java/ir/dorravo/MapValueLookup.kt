/*
 * Turns a numeric index into the text of values at keys[index].
 */
package ir.dorravo

internal class MapValueLookup(
    private val values: Map<String, Any?>,
    private val keys: List<String>,
) : (Any) -> String {
    override fun invoke(value: Any) =
        values[keys[(value as Number).toInt()]].toString()
}
