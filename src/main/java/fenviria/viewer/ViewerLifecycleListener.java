package fenviria.viewer;

/**
 * The page's lifecycle as the store hands it on to its receivers.
 */
public interface ViewerLifecycleListener extends ChatDataStoreOwner {
    void onResumed();

    void setBackgrounded(boolean backgrounded);

    void setLoungeVisible(boolean visible);
}
