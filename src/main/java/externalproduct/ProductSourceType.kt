package externalproduct

enum class ProductSourceType {
    SHOPPING, PLACE;

    companion object {
        /**
         * Case is ignored, so "place" and "PLACE" both match; null never matches.
         */
        fun isPlaceName(type: String?) = PLACE.name.equals(type, ignoreCase = true)
        @Suppress("unused")
        fun isShoppingName(type: String?) = SHOPPING.name.equals(type, ignoreCase = true)

        /** The type a product's type name tells (case ignored); null for none. */
        fun fromType(type: String?): ProductSourceType? = values().firstOrNull { it.name.equals(type, ignoreCase = true) }
    }
}
