package fenviria.viewer;

/**
 * Adds only a refresh trigger to the shared store read side.
 */
public interface ViewerRequestListener extends ChatDataStoreOwner {
    void onRefresh();
}
