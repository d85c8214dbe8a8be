package app.live.viewer;

/**
 * Adds only a loaded flag to the shared data store.
 */
public interface BlindObserver extends DataStore {
    void setLoaded(boolean loaded);
}
