package com.naver.prismplayer.api

import android.content.Context
import com.naver.prismplayer.player.Player

/** The application context of the installed player, which the API addresses are read with. */
internal val context: Context get() = Player.player.context
