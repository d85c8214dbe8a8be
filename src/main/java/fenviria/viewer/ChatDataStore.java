package fenviria.viewer;

import androidx.annotation.Nullable;

import app.live.session.CalreDexViewerSessionIoNoticeResult;

/**
 * What the chat writes into the store: its notices and how its input shows.
 */
public interface ChatDataStore extends ChatDataStoreOwner {
    void setChatNotice(@Nullable CalreDexViewerSessionIoNoticeResult notice);

    void setFixedNotice(@Nullable CalreDexViewerSessionIoNoticeResult notice);

    /** The chat lies collapsed: the store's enabled flag. */
    void setChatCollapsed(boolean collapsed);

    void setWriteChatVisible(boolean visible);
}
