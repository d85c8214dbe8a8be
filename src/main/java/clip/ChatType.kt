/*
 * Has only one constant, so no other chat item kind is listed.
 */
package clip

/** The chat items a clip carries among its notices: the fixed chat over the chat list. */
enum class ChatType {
    FIXED_CHAT
}
