/*
 * Holds two layout resource IDs, a first and a second. Primary and Secondary are singleton
 * subclasses, and both pass the same pair, dialog_option and item_option. Callers choose between
 * them by instance, while the layouts they get back are identical.
 */
package com.naver.prismplayer.ui.component.cast;

import androidx.annotation.LayoutRes;

import com.naver.prismplayer.ui.R;

import org.jetbrains.annotations.NotNull;

public class ResourcePair {
    private final int firstResId;

    private final int secondResId;

    public ResourcePair(@LayoutRes int firstResId, @LayoutRes int secondResId) {
        this.firstResId = firstResId;
        this.secondResId = secondResId;
    }

    public final int getSecondResId() {
        return secondResId;
    }

    public final int getFirstResId() {
        return firstResId;
    }

    public static final class Secondary extends ResourcePair {
        @NotNull
        public final static Secondary INSTANCE = new Secondary();

        private Secondary() {
            super(R.layout.dialog_option, R.layout.item_option);
        }
    }

    public static final class Primary extends ResourcePair {
        @NotNull
        public final static Primary INSTANCE = new Primary();

        private Primary() {
            super(R.layout.dialog_option, R.layout.item_option);
        }
    }
}
