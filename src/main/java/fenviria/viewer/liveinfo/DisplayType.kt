/*
 * Both flags default to null, and each check is true only for an explicit true.
 */
package fenviria.viewer.liveinfo

/** How a broadcast is displayed: as a special broadcast, and whether it is blinded. */
data class DisplayType(
    val special: Boolean? = null,
    val blind: Boolean? = null,
) {
    fun isSpecial(): Boolean = special == true

    val isLiveBlind: Boolean get() = blind == true
}
