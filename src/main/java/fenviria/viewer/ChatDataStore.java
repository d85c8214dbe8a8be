package fenviria.viewer;

import androidx.annotation.Nullable;

import app.live.session.CalreDexViewerSessionIoNoticeResult;

/**
 * Setters for muted and enabled flags; status and detail both accept null.
 */
public interface ChatDataStore extends ChatDataStoreOwner {
    void setMuted(boolean muted);

    void setStatus(@Nullable CalreDexViewerSessionIoNoticeResult status);

    void setDetail(@Nullable CalreDexViewerSessionIoNoticeResult detail);

    void setEnabled(boolean enabled);
}
