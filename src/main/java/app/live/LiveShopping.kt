package app.live

import kotlinx.serialization.Serializable

/**
 * Defaults let decoding succeed when the payload omits data, yielding an empty Data.
 */
@Serializable
data class LiveShopping(
    val data: Data = Data()
)
