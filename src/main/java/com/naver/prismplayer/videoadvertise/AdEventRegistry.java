package com.naver.prismplayer.videoadvertise;

import ka.l_2;

public interface AdEventRegistry {

    /**
     * Callers get either a ready Ad or an error event.
     */
    interface AdEventCallback {
        void onAdReady(@l_2 Ad ad);

        void onError(@l_2 AdErrorEvent adErrorEvent);
    }

    /**
     * Listeners are registered per event type, so removal needs the same type and callback pair.
     */
    void addListener(@l_2 String eventType, @l_2 AdEventCallback eventCallback);

    void removeListener(@l_2 String eventType, @l_2 AdEventCallback eventCallback);
}
