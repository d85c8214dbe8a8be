/*
 * isGranted is true only for GRANTED; NONE gives false.
 */
package shopping.live.result

/** The viewer's authority over the live's extras (the extra features a broadcaster may grant). */
enum class ExtraAuthority {
    GRANTED,
    NONE;

    fun isGranted(): Boolean = this == GRANTED
}
