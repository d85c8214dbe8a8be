/*
 * A playback session that follows player focus from PlayerHandle.FOCUS_MANAGER.
 * isForegroundCapable registers an observer for focusPriority; each change stores the handle,
 * moves the PlayerListener registration and calls onPlayerFocusChanged. release passes the stored
 * handle to moveFocus, then stops the foreground notification.
 */
package com.naver.prismplayer.service

import android.os.Bundle
import androidx.annotation.CallSuper
import com.naver.prismplayer.PlayerEventSource
import com.naver.prismplayer.logger.Logger
import com.naver.prismplayer.player.Player
import com.naver.prismplayer.player.PlayerHandle
import com.naver.prismplayer.player.PlayerListener

open class PlayerFocusSession(
  service: PlaybackService,
  id: Int,
  val focusPriority: Int
) : PlaybackService.Session(service, id), PlayerListener {

  companion object {
    private const val TAG = "PlayerFocusSession"
  }

  /**
   * Set by the focus observer; release clears it before passing the handle on.
   */
  private var playerFocus: PlayerHandle? = null
  private var primaryTrack: PlayerEventSource? = null
  private var secondaryTrack: PlayerEventSource? = null
  private var tertiaryTrack: PlayerEventSource? = null

  protected val player: Player?
    get() = playerFocus?.player

  protected val playerFocus2: PlayerHandle?
    get() = playerFocus

  @Deprecated("2.8.0 만료")
  protected open fun getPrimaryTrack() = primaryTrack

  @Deprecated("2.8.0 만료")
  protected open fun getSecondaryTrack() = secondaryTrack

  @Deprecated("2.8.0 만료")
  protected open fun getTertiaryTrack() = tertiaryTrack

  /**
   * moveFocus treats Int.MAX_VALUE as "no default" and then asks the focus manager for the
   * priority of the handle's group; an override returning 5 moves the handle to 5.
   */
  protected open fun getDefaultPriority(): Int = Int.MAX_VALUE

  protected open fun moveFocus(playerFocus: PlayerHandle, time: Long, extras: Bundle?) {
    // A zero or negative timeout releases the handle at once instead of moving it.
    if (time <= 0L) {
      playerFocus.release()
    } else {
      val priority = getDefaultPriority().let {
        if (it == Int.MAX_VALUE) {
          null
        } else {
          it
        }
      }
      playerFocus.move(priority ?: PlayerHandle.FOCUS_MANAGER.findPriority(playerFocus.groupName))
        .applyCondition {
          afterTime(time)
            .or(immediately())
        }
    }
  }

  @CallSuper
  protected open fun onPlayerAttached(player: Player) {
    player.addPlayerListener(this) // Player Event 등록
  }

  @CallSuper
  protected open fun onPlayerDetached(player: Player) {
    player.removePlayerListener(this) // Player Event 해제
  }

  @CallSuper
  override fun isForegroundCapable(): Boolean {
    Logger.e(TAG, "initialize : currentState = ${PlayerHandle.FOCUS_MANAGER.focusedPlayer?.player?.state}")

    PlayerHandle.FOCUS_MANAGER.observeAll(focusPriority, { focus, hasFocus, player ->
      this.playerFocus = focus
      // On loss the listener is removed before onPlayerFocusChanged runs, and on gain it is added
      // after, so it stays registered only between a gain and the next loss.
      if (!hasFocus) {
        onPlayerDetached(player)
      }
      onPlayerFocusChanged(hasFocus, player)
      if (hasFocus) {
        onPlayerAttached(player)
      }
    })
    // Always returns true once the focus observer is registered for focusPriority.
    return true
  }

  open fun onPlayerFocusChanged(hasFocus: Boolean, player: Player) {
  }

  @CallSuper
  override fun release(timeout: Long, extras: Bundle?) {
    playerFocus?.let {
      // Cleared first, so a repeated release finds no handle and skips moveFocus while still
      // stopping the notification.
      playerFocus = null
      moveFocus(it, timeout, extras)
    }

    stopForegroundNotification()
  }

}
