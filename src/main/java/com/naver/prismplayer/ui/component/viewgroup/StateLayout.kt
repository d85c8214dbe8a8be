/*
 * Shows this container only in player states and live statuses whose bits are set in two masks
 * read from XML attributes. The companion maps give each state or status one bit. onOptionSelected
 * observes both values and tests each bit against its mask. A player-state change alone decides
 * between visible and gone. A live-status change shows the view when its bit is in the mask;
 * otherwise it hides the view only if the current player state is also outside its mask.
 */
package com.naver.prismplayer.ui.component.viewgroup

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.naver.prismplayer.live.LiveStatus
import com.naver.prismplayer.live.LiveStatusModel
import com.naver.prismplayer.player.PlayerListener as PlayerEventListener
import com.naver.prismplayer.player.PrismPlayerApi.PlayerState
import com.naver.prismplayer.ui.PanelListener
import com.naver.prismplayer.ui.R
import com.naver.prismplayer.ui.UiContext

open class StateLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), PanelListener, PlayerEventListener {
    companion object {
        // Bit flags tested against the playerStateValue mask
        private val PLAYER_STATE_VISIBILITY: Map<PlayerState, Int> = mapOf(
                PlayerState.IDLE to 1,
                PlayerState.LOADING to 2,
                PlayerState.LOADED to 4,
                PlayerState.INITIAL_BUFFERING to 8,
                PlayerState.PAUSED to 16,
                PlayerState.PLAYING to 32,
                PlayerState.BUFFERING to 64,
                PlayerState.STOPPED to 128,
                PlayerState.FINISHED to 256,
                PlayerState.ERROR to 512
        )
        // Bit flags tested against the liveStateValue mask
        private val LIVE_STATUS_VISIBILITY: Map<LiveStatus, Int> = mapOf(
                LiveStatus.BOOKED to 1,
                LiveStatus.STARTED to 2,
                LiveStatus.STOPPED to 4,
                LiveStatus.ENDED to 8
        )
    }

    /**
     * Mask of PLAYER_STATE_VISIBILITY bits in which the view is shown: 48 (16 + 32) shows it while
     * PAUSED or PLAYING. The default, zero, matches no state, so player-state changes always hide
     * the view.
     */
    var playerStateValue = 0
    /**
     * Same scheme for LIVE_STATUS_VISIBILITY: 3 (1 + 2) matches BOOKED and STARTED, and zero
     * matches no live status.
     */
    var liveStateValue = 0

    init {
        // Both masks fall back to 0 when the attribute is absent; recycle is called only after
        // both are read.
        context.obtainStyledAttributes(attrs, R.styleable.StateLayout).run {
            playerStateValue = getInteger(R.styleable.StateLayout_playerStateValue, 0)
            liveStateValue = getInteger(R.styleable.StateLayout_liveStateValue, 0)
            recycle()
        }
    }

    override fun onOptionSelected(uiContext: UiContext) {
        // (bit or mask) == mask holds only when the bit is already in the mask. With mask 48,
        // PLAYING gives 48 or 32 = 48, so the view is visible; BUFFERING gives 48 or 64 = 112, so
        // it is gone.
        uiContext.playerState.observe { playerState ->
            visibility = if ((PLAYER_STATE_VISIBILITY.getValue(playerState) or playerStateValue) == playerStateValue) View.VISIBLE else View.GONE
        }
        uiContext.liveStatus.observe { liveStatusModel: LiveStatusModel ->
            when {
                (LIVE_STATUS_VISIBILITY.getValue(liveStatusModel.liveStatus) or liveStateValue) == liveStateValue -> {
                    visibility = View.VISIBLE
                }
                (playerStateValue or PLAYER_STATE_VISIBILITY.getValue(uiContext.playerState.value)) != playerStateValue -> {
                    visibility = View.GONE
                }
            }
        }
    }

    /**
     * Does nothing; the observers registered in onOptionSelected are not removed here.
     */
    override fun onOptionChanged(uiContext: UiContext) {}
}
