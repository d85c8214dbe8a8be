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

    private var result: ShortClipRewardResult? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val reward = result
        val title = if (reward?.type() == ShortClipRewardType.PRODUCT_CLICK) R.string.short_clip_reward_product else R.string.short_clip_reward_watching
        val state = when {
            reward?.isRewarded() == true -> R.string.short_clip_reward_rewarded
            reward?.isFinished() == true -> R.string.short_clip_reward_finished
            else -> R.string.short_clip_reward_running
        }
        return AlertDialog.Builder(requireContext())
            .setTitle(title)
            .setMessage(getString(state, reward?.maxCount() ?: 0))
            .setPositiveButton(R.string.layer_notice_close, null)
            .create()
    }

    companion object {
        fun newInstance(result: ShortClipRewardResult) = ExtraAuthority().apply { this.result = result }
    }
}
