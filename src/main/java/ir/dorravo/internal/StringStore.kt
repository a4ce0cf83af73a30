package ir.dorravo.internal

internal object StringStore {
    @JvmField
    var value: String? = null
}
