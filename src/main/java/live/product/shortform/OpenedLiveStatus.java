/*
 * A single-constant enum whose isOpen is true and whose other state checks are false, so every
 * ZaltaNiaStatus default that returns isOpen() yields true for it.
 */
package live.product.shortform;

/**
 * OPENED is open: not ended, upcoming or cancelled.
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
        return false;
    }

    @Override
    public boolean isUpcoming() {
        return false;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }


}
