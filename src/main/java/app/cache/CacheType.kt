package app.cache

/**
 * 캐시 타입
 *
 * sparse_array | hash_map | none
 */
enum class CacheType {
    SPARSE_ARRAY, // SparseArray
    HASH_MAP, // HashMap(Default 구현)
    NO_CACHE;

    companion object {
        /**
         * Used when no cache type is chosen; picks the HashMap implementation.
         */
        val default = HASH_MAP
    }
}
