package fenviria.viewer;

/**
 * Asks every receiver to release what it holds.
 */
public interface ViewerRequestListener extends ChatDataStoreOwner {
    void refresh();
}
