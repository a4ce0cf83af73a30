/*
 * Adds collectData, the map source that DirectMapStamp and LazyMapStamp serialize in writeJson.
 */
package stamp

internal abstract class MapStamp : Stamp() {
    abstract fun collectData(): Map<String, Any?>
}
