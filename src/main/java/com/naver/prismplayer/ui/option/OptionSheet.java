/*
 * Contract for an option sheet: a title, a UiContext used as the options adapter, a settable
 * DialogHost selection, and view callbacks whose signatures match Android Fragment's onCreateView
 * and onViewCreated. onDismiss defaults to doing nothing, and Defaults.onDismissDefault is also
 * empty.
 */
package com.naver.prismplayer.ui.option;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.naver.prismplayer.ui.UiContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface OptionSheet {
    @NotNull
    String getTitle();

    @NotNull
    UiContext getOptionsAdapter();

    @Nullable
    DialogHost getSelection();

    void setSelection(@Nullable DialogHost value);

    @Nullable
    View createView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    void onViewCreated(@NotNull android.view.View view, @Nullable Bundle savedInstanceState);

    default void onDismiss() {
    }

    static final class Defaults {
        public static void onDismissDefault(@NotNull OptionSheet receiver$0) {
        }
    }
}
