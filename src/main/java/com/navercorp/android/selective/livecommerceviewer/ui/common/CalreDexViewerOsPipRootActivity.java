package com.navercorp.android.selective.livecommerceviewer.ui.common;

import android.view.View;

import java.util.LinkedHashMap;
import java.util.Map;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kotlin.Metadata;

@Metadata(d1 = {"\u0000\f\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\b\u0000\u0018\u00002\u00020\u0001B\u0005¢\u0006\u0002\u0010\u0002¨\u0006\u0003"}, d2 = {"Lcom/navercorp/android/selective/livecommerceviewer/ui/common/CalreDexViewerOsPipRootActivity;", "Lcom/navercorp/android/selective/livecommerceviewer/ui/common/CalreDexViewerRootActivity;", "()V", "live-commerce-viewer_realRelease"}, k = 1, mv = {1, 6, 0}, xi = 48)
public final class CalreDexViewerOsPipRootActivity extends CalreDexViewerRootActivity {

    @NonNull
    public Map<Integer, View> __$_findViewCache;

    public CalreDexViewerOsPipRootActivity() {
        this.__$_findViewCache = new LinkedHashMap();
    }

    @Override
    public void clearViews() {
        this.__$_findViewCache.clear();
    }

    @Override
    @Nullable
    public View findCachedViewById(int i) {
        Map<Integer, View> map = this.__$_findViewCache;
        View view = map.get(Integer.valueOf(i));
        if (view == null) {
            View findViewById = findViewById(i);
            if (findViewById != null) {
                map.put(Integer.valueOf(i), findViewById);
                view = findViewById;
            } else {
                view = null;
            }
        }
        return view;
    }
}
