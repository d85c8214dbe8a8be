/*
 * Callback interface that hands a UiContext to listeners when an option is selected or changed.
 */
package com.naver.prismplayer.ui;

import org.jetbrains.annotations.NotNull;

public interface PanelListener {
    void onOptionSelected(@NotNull UiContext item);

    void onOptionChanged(@NotNull UiContext option);
}
