/*
 * Extends the engine's UiContext with one observable dim value, so every view reading getDimValue
 * sees each change.
 */
package com.navercorp.android.selective.livecommerceviewer.prismplayer.background

import com.naver.prismplayer.ui.UiContext
import com.naver.prismplayer.utils.ObservableValue

/**
 * The UI context of a player view that plays apart from the viewer's page (the PiP window): it
 * also holds how far the video's background is dimmed, 1 for not at all.
 */
class BackgroundUiContext : UiContext() {
    private val dimValue = ObservableValue(1f)

    fun getDimValue(): ObservableValue<Float> = dimValue
}
