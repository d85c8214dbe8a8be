package com.naver.prismplayer.ui

import android.graphics.SurfaceTexture
import android.view.Surface

/**
 * The surface of a video view's texture, which outlives the players given it: a player that turns
 * the screen back on may set it again (see ScreenOnRecoveryReceiver).
 */
class SharedSurface(texture: SurfaceTexture) : Surface(texture)
