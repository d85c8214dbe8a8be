/*
 * Has only these two values; unlike ShortClipLayer's noticeType, there is no FIXED_CHAT.
 */
package model

/** The notices of a clip that come as heads-up layers: the maintenance notice and the layer. */
enum class ShortClipLayerType {
    MAINTENANCE,
    LAYER
}
