package fenviria.viewer;

/**
 * Playback flags of the live page.
 */
public interface ViewerPlaybackListener extends ChatDataStoreOwner {
    void setPaused(boolean paused);

    void setRecording(boolean recording);

    void setMuted2(boolean muted);
}
