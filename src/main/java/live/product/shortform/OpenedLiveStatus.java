package live.product.shortform;

/**
 * OPENED reports true for all four flags, including isEnded and isCancelled.
 */
public enum OpenedLiveStatus implements ZaltaNiaStatus {
    OPENED,
    ;


    @Override
    public boolean isOpen() {
        return true;
    }

    @Override
    public boolean isEnded() {
        return true;
    }

    @Override
    public boolean isUpcoming() {
        return true;
    }

    @Override
    public boolean isCancelled() {
        return true;
    }


}
