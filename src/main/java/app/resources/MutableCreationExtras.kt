package app.resources

/**
 * Container for data, the corresponding [ViewModelProvider.Factory] can use to create its
 * [ViewModel]. It is mutable implementation of [CreationExtras].
 */
class MutableCreationExtras(initialExtras: CreationExtras = Empty) : CreationExtras() {

    init {
        // Copies the entries, so later set calls never change the source extras.
        map.putAll(initialExtras.map)
    }

    public operator fun <T> set(key: Key<T>, t: T) {
        map[key] = t
    }

    override operator fun <T> get(key: Key<T>): T? {
        // The cast holds because set always stores a T under a Key<T>.
        @Suppress("UNCHECKED_CAST")
        return map[key] as T?
    }
}
