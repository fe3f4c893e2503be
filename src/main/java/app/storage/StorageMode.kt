package app.storage

/**
 * Опция хранения кэша
 */
enum class StorageMode {
    /** Разреженный массив Android */
    SPARSE_ARRAY,

    /** HashMap */
    HASH_MAP,

    /** Без кэша */
    NO_CACHE
}
