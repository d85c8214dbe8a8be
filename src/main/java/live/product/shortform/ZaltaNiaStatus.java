package live.product.shortform;

/**
 * The four flags are independent. Nothing here makes them mutually exclusive.
 */
public interface ZaltaNiaStatus {

    boolean isOpen();

    boolean isEnded();

    boolean isUpcoming();

    boolean isCancelled();

}
