package app.live.viewer;

/**
 * Adds only the blind flag to the shared data store.
 */
public interface BlindObserver extends DataStore {
    void setBlind(boolean blind);
}
