/*
 * Field-less event classes, not objects: each post makes a new instance, and instances compare by
 * identity.
 */
package eventbus

/** The viewer's events on the [EventBus]: a short clip's refresh (of one page or all) and the refresh they ask for. */
sealed class BusEvent {
    class ShortClipRefresh : BusEvent()

    class ShortClipRefreshAll : BusEvent()

    class RefreshRequest : BusEvent()
}
