/*
 * Listens to player UI callbacks and records the ones it handles as named values under the
 * "prismplayer.ui.event" key. Every event goes through trackEvent into logEvent, which looks up
 * the analytics sink from the weakly held player at the moment of each write.
 */
package player.analytics

import com.naver.prismplayer.analytics.AnalyticsSink
import com.naver.prismplayer.player.PrismPlayerApi
import com.naver.prismplayer.ui.component.DoubleTapAction
import com.naver.prismplayer.ui.listener.NextButtonType
import com.naver.prismplayer.ui.listener.PlayerEventListener
import com.naver.prismplayer.ui.listener.ReplyButtonType
import com.naver.prismplayer.ui.listener.ViewEvent
import java.lang.ref.WeakReference

class PlayerEventTracker(
  player: PrismPlayerApi
) : PlayerEventListener {

  /**
   * Held weakly so this listener does not keep the player alive. The player is read again on each
   * write.
   */
  private val playerRef: WeakReference<PrismPlayerApi> = WeakReference(player)

  private fun trackEvent(eventName: String) {
    logEvent("prismplayer.ui.event", eventName)
  }

  private fun logEvent(key: String, value: Any) {
    AnalyticsSink.of(playerRef.get()).put(key, value)
  }

  override fun onLoadingChanged(loading: Boolean) {
    // Only the start of loading is recorded; the end of loading records nothing.
    if (loading) trackEvent("hover")
  }

  override fun onEventStarted() {
    trackEvent("tracking")
  }

  override fun onReplyButtonChanged(show: Boolean, type: ReplyButtonType) {
    trackEvent("replay")
  }

  override fun onNextButtonChanged(show: Boolean, type: NextButtonType) {
    trackEvent("next")
  }

  override fun onViewEvent(event: ViewEvent) {
    // View types not listed here return early, so nothing is recorded for them. For example, type
    // -2 records "click.full_screen".
    val viewName = when (event.type) {
      -1 -> "back"
      -2 -> "full_screen"
      -3 -> "option"
      -5 -> "pip"
      -6 -> "replay.cancel"
      -7 -> "repeat"
      -8 -> "sound"
      -9 -> "ad.more"
      -11 -> "play.pause"
      -16 -> "cast"
      -15 -> "audio_only"
      -13 -> "related.list"
      -14 -> "related.item"
      -10 -> "close"
      else -> return
    }
    trackEvent("click.$viewName")
  }

  override fun onMenuIndexChanged(index: Int) {
    // Indexes outside 0 to 3 fall back to the number itself, so index 5 records "scale.5".
    val scaleName = when (index) {
      0 -> "scale.fit"
      1 -> "scale.fill"
      2 -> "scale.zoom"
      3 -> "scale.square"
      else -> "scale.$index"
    }
    trackEvent(scaleName)
  }

  override fun onControlsVisibilityChanged(visible: Boolean) {
    trackEvent("prev")
  }

  override fun onDoubleTapProgress(action: DoubleTapAction, movement: Float, segment: Int) {
    trackEvent("double_tap")
  }
}
