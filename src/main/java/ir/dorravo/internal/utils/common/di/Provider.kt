package ir.dorravo.internal.utils.common.di

/**
 * Supplies a shared instance. An implementation overrides the accessor it holds its instance by:
 * get(), value, or getInstance()/setInstance(); the others read through to it.
 */
interface Provider<T> {
    fun get(): T = value

    val value: T
        get() = getInstance()

    fun getInstance(): T = throw IllegalStateException("${javaClass.simpleName} holds no instance")

    fun setInstance(value: T): Unit = throw UnsupportedOperationException("${javaClass.simpleName} is not settable")
}
