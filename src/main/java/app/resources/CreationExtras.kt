package app.resources

/**
 * Container for data, the corresponding [ViewModelProvider.Factory] can use to create its
 * [ViewModel].
 */
abstract class CreationExtras {

    /**
     * Key for implementing [CreationExtras].
     */
    public interface Key<T>

    /**
     * Returns the extra [T] mapped by [key] or `null` if no extra for the [key] had been found.
     */

    abstract operator fun <T> get(key: Key<T>): T?

    val map: MutableMap<Key<*>, Any?> = mutableMapOf()

    /**
     * Empty [CreationExtras].
     */
    object Empty : CreationExtras() {
        /**
         * Every lookup returns null here; the inherited map is never consulted by this get.
         */
        override fun <T> get(key: Key<T>): T? = null
    }
}
