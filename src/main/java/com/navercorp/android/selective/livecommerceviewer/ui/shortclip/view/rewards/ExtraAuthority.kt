/*
 * Builds an alert dialog with a title and message chosen from the reward's type and progress, plus
 * a single close button. The reward comes in through newInstance and is held only in a field. The
 * text already shown is written to the saved state so a recreated dialog can show it again.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.shortclip.view.rewards

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.navercorp.android.selective.livecommerceviewer.R
import com.navercorp.android.selective.livecommerceviewer.data.shortclip.model.rewards.ShortClipRewardResult
import rewards.ShortClipRewardType

/** The dialog of one of the clip's rewards: what it is for and how far the viewer is with it. */
internal class ExtraAuthority : DialogFragment() {

    /**
     * This is set only by newInstance and is not part of the fragment's arguments. A dialog the
     * system recreates therefore starts with null here.
     */
    private var result: ShortClipRewardResult? = null
    private var titleRes = 0
    private var message: String? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val reward = result
        // PRODUCT_CLICK rewards get the product title. Every other type, and a missing reward,
        // gets the watching title.
        val title = if (reward?.type() == ShortClipRewardType.PRODUCT_CLICK) R.string.short_clip_reward_product else R.string.short_clip_reward_watching
        // Being rewarded takes precedence over being finished. A missing reward counts as still
        // running.
        val state = when {
            reward?.isRewarded() == true -> R.string.short_clip_reward_rewarded
            reward?.isFinished() == true -> R.string.short_clip_reward_finished
            else -> R.string.short_clip_reward_running
        }
        // Saved text is used only when the reward is gone, as after recreation. A dialog that
        // still has its reward always rebuilds the text from that reward.
        val saved = savedInstanceState?.takeIf { reward == null }
        titleRes = saved?.getInt(KEY_TITLE, title) ?: title
        // The state string is formatted with the reward's maxCount, or with 0 when there is no
        // reward.
        message = saved?.getString(KEY_MESSAGE) ?: getString(state, reward?.maxCount() ?: 0)
        return AlertDialog.Builder(requireContext())
            .setTitle(titleRes)
            .setMessage(message)
            .setPositiveButton(R.string.layer_notice_close, null)
            .create()
    }

    /**
     * These are saved so that a dialog recreated without its reward can still show the text it
     * showed before.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(KEY_TITLE, titleRes)
        outState.putString(KEY_MESSAGE, message)
    }

    companion object {
        private const val KEY_TITLE = "reward_title"
        private const val KEY_MESSAGE = "reward_message"

        fun newInstance(result: ShortClipRewardResult) = ExtraAuthority().apply { this.result = result }
    }
}
