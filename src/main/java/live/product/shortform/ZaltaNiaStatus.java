package live.product.shortform;

/**
 * The four flags are independent. Nothing here makes them mutually exclusive.
 */
public interface ZaltaNiaStatus {

    default boolean isOpen() {
        return false;
    }

    default boolean isEnded() {
        return false;
    }

    default boolean isUpcoming() {
        return false;
    }

    default boolean isCancelled() {
        return false;
    }

    /** The product badges a broadcast in this state shows: while it is open. */
    default boolean isTodayDispatchEnabled() {
        return isOpen();
    }

    default boolean isArrivalGuaranteeEnabled() {
        return isOpen();
    }

    default boolean isLoungeEnabled() {
        return isOpen();
    }

    default boolean isOutOfStockSoonEnabled() {
        return isOpen();
    }

    /** Whether the viewer may load the page of a broadcast in this state. */
    default boolean isLoadable() {
        return isOpen();
    }

    /** Whether the viewer may connect to the live session in this state. */
    default boolean isConnectable() {
        return isOpen();
    }

    /** Whether the broadcast can be watched in this state. */
    default boolean isWatchable() {
        return isOpen();
    }

    /** Whether the broadcast's content can be reached in this state. */
    default boolean isAccessible() {
        return isOpen();
    }

}
