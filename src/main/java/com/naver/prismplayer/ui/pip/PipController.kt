/*
 * Controls Android picture-in-picture for one activity and the player it shows. It checks or
 * requests the PiP app-op, enters PiP with an aspect ratio taken from the player and clamped to an
 * allowed range, and keeps the PiP action buttons in step with player state. Button presses arrive
 * as "media_control" broadcasts and go to the ActionDelegate. State shared across calls includes
 * the reused builder and source rect, the stopped flag, and a permission callback waiting for
 * return from the settings screen. Calls to onResume and onPause must alternate, because they
 * register and unregister the receiver.
 */
package com.naver.prismplayer.ui.pip

import android.app.Activity
import android.app.AppOpsManager
import android.app.PictureInPictureParams
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Process
import android.provider.Settings
import android.util.Rational
import android.view.View
import androidx.annotation.RequiresApi
import androidx.core.app.RemoteActionCompat
import com.naver.prismplayer.player.PrismPlayerApi as Player
import com.naver.prismplayer.scheduler.Scheduler
import com.naver.prismplayer.ui.R

@RequiresApi(Build.VERSION_CODES.O)
open class PipController(
    private val activity: Activity,
    private val actionDelegate: BasePipController.ActionDelegate
) : BasePipController() {
    /**
     * Created on first use; if the service lookup does not yield an AppOpsManager, this is null
     * and isPermissionGranted reports false.
     */
    private val appOpsManager by lazy {
        activity.getSystemService(Context.APP_OPS_SERVICE) as? AppOpsManager
    }

    /**
     * Filled with the view's visible on-screen bounds before each entry; with a null view it keeps
     * the previous bounds, initially empty.
     */
    private val sourceRect = Rect()

    /**
     * A single builder is reused, so the aspect ratio, source hint and actions set earlier carry
     * into every later build().
     */
    private val pipBuilder by lazy {
        PictureInPictureParams.Builder()
    }

    private val mediaControlReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            // Ignores everything except the action-button broadcast; a missing "extra_action_type"
            // extra is passed on as 0.
            if (intent == null || intent.action != "media_control") return
            actionDelegate.onMediaControl(intent.getIntExtra("extra_action_type", 0))
        }
    }

    private val defaultMediaRatio = 16 to 9

    /**
     * Set by onPause and cleared by onResume; while set, a late permission result neither enters
     * PiP nor calls the entry callback.
     */
    private var stopped = false
    /**
     * Request code and callback held while the settings screen is open; onResume runs it once with
     * a fresh check, then drops it.
     */
    private var pendingPermissionCallback: Pair<Int, ((Boolean) -> Unit)>? = null

    override fun isInPipMode(): Boolean = activity.isInPictureInPictureMode

    /**
     * When the permission is already granted, block runs at once. Otherwise the system PiP
     * settings screen opens for this package and block waits for onResume.
     */
    override fun requestPermission(block: ((Boolean) -> Unit)) {
        if (isPermissionGranted()) {
            block(true)
        } else {
            // 444: PIP 설정 화면 요청 코드
            pendingPermissionCallback = 444 to block
            activity.startActivityForResult(
                Intent(
                    Settings.ACTION_PICTURE_IN_PICTURE_SETTINGS,
                    Uri.parse("package:${activity.packageName}")
                ),
                444
            )
        }
    }

    override fun enterPictureInPicture(view: View?, callback: (Throwable?) -> Unit) {
        // Cancels action refreshes left over from an earlier entry before scheduling new ones.
        scheduler.cancelAll()
        view?.getGlobalVisibleRect(sourceRect)
        requestPermission { granted ->
            if (granted) {
                if (stopped) return@requestPermission
                // The media ratio goes through the subclass hook and then coerceAspectRatio, so
                // PiP always gets a ratio within the supported range.
                val mediaRatio = getMediaRatio(player).let {
                    adjustRatioForSource(it, sourceRect)
                }
                val result = activity.enterPictureInPictureMode(
                    pipBuilder.setSourceRectHint(sourceRect)
                        .setAspectRatio(
                            coerceAspectRatio(
                                Rational(
                                    mediaRatio.first,
                                    mediaRatio.second
                                )
                            )
                        )
                        .build()
                )
                // Live content gets its buttons at once; every entry also gets the two delayed
                // refreshes below, for button state that settles after entry.
                if (player?.isLive == true) {
                    updateActions()
                }
                scheduler.schedule(
                    Scheduler.delayed(1) {
                        updateActions()
                    },
                    Scheduler.delayed(2) {
                        updateActions()
                    }
                )
                // enterPictureInPictureMode returns false when the system refuses, and that is
                // reported as a Throwable.
                callback(if (result) null else Throwable("fail"))
            } else {
                callback(Throwable("no permission"))
            }
        }
    }

    /**
     * In PiP the task is only sent to the back, so the activity stays alive; outside PiP the
     * activity is finished.
     */
    override fun closeOrMinimize() {
        if (isInPipMode()) {
            activity.moveTaskToBack(true)
        } else {
            activity.finish()
        }
    }

    override fun isPermissionGranted(): Boolean {
        // Android Q and later use unsafeCheckOpNoThrow and older versions use checkOpNoThrow. Any
        // mode other than MODE_ALLOWED, or a null manager, yields false.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            appOpsManager?.unsafeCheckOpNoThrow(
                AppOpsManager.OPSTR_PICTURE_IN_PICTURE,
                Process.myUid(),
                activity.packageName
            ) == AppOpsManager.MODE_ALLOWED
        } else {
            appOpsManager?.checkOpNoThrow(
                AppOpsManager.OPSTR_PICTURE_IN_PICTURE,
                Process.myUid(),
                activity.packageName
            ) == AppOpsManager.MODE_ALLOWED
        }
    }

    override fun onPermissionResult(requestCode: Int, resultCode: Int) {
        // A result for a different request code discards the pending callback; a matching one
        // leaves it for onResume.
        if (pendingPermissionCallback?.first != requestCode) {
            pendingPermissionCallback = null
        }
    }

    override fun onResume() {
        stopped = false
        // The PiP buttons are this app's own broadcasts; API 33+ wants that said.
        if (Build.VERSION.SDK_INT >= 33) {
            activity.registerReceiver(mediaControlReceiver, IntentFilter("media_control"), Context.RECEIVER_NOT_EXPORTED)
        } else {
            activity.registerReceiver(mediaControlReceiver, IntentFilter("media_control"))
        }
        // Runs after the receiver is registered and reports whatever the current app-op state is,
        // whether or not the user changed it.
        pendingPermissionCallback?.second?.invoke(isPermissionGranted())
        pendingPermissionCallback = null
    }

    override fun onPause() {
        stopped = true
        // Throws if the receiver is not registered, so each call must follow an onResume.
        activity.unregisterReceiver(mediaControlReceiver)
    }

    override fun onStateChanged(state: Player.PlayerState) {
        if (!activity.isInPictureInPictureMode) return
        // Rebuilds the buttons only while in PiP, so the play/pause button follows playback state.
        updateActions()
    }

    override fun onVideoSizeChanged(width: Int, height: Int, rotation: Int, pixelRatio: Float) {
        if (!activity.isInPictureInPictureMode) return
        // Resizes the PiP window to the new video dimensions; 1920x1080 (about 1.78) is in range
        // and passes through unchanged.
        activity.setPictureInPictureParams(
            pipBuilder.setAspectRatio(
                coerceAspectRatio(
                    Rational(
                        width,
                        height
                    )
                )
            ).build()
        )
    }

    private fun updateActions() {
        val player = player ?: return
        val customActions =
            actionDelegate.getCustomActions(player, activity.maxNumPictureInPictureActions)
        // Non-empty custom actions from the delegate replace the default set entirely. Either list
        // is cut to the system maximum, so with a limit of 3 and five custom actions only the
        // first three are shown.
        val actions = (if (customActions.isEmpty()) createActions(player) else customActions)
            .filterIndexed { index, _ -> index < activity.maxNumPictureInPictureActions }
            .map { it.toRemoteAction() }
        if (activity.isInPictureInPictureMode) {
            activity.setPictureInPictureParams(
                pipBuilder.setActions(actions).build()
            )
        }
    }

    /**
     * Always builds three buttons: audio mode (type 3), pause (2) or play (1) depending on state,
     * and next (4).
     */
    private fun createActions(player: Player): List<RemoteActionCompat> {
        val actions = mutableListOf<RemoteActionCompat>()
        actions.add(
            BasePipController.createRemoteAction(
                context = activity,
                iconType = R.drawable.ic_pip_audio_mode,
                contentDesc = "오디오모드",
                type = 3
            )
        )

        //button (재생/정지)
        when (player.state) {
            Player.PlayerState.PLAYING -> {
                actions.add(
                    BasePipController.createRemoteAction(
                        context = activity,
                        iconType = R.drawable.ic_pip_pause,
                        contentDesc = "정지",
                        type = 2
                    )
                )
            }
            else -> {
                actions.add(
                    BasePipController.createRemoteAction(
                        context = activity,
                        iconType = R.drawable.ic_pip_play,
                        contentDesc = "재생",
                        type = 1
                    ).apply {
                        // While buffering, the play button is shown disabled instead of being
                        // replaced by pause.
                        isEnabled = player.state != Player.PlayerState.BUFFERING
                    }
                )
            }
        }
        actions.add(
            BasePipController.createRemoteAction(
                context = activity,
                iconType = R.drawable.ic_pip_next,
                contentDesc = "다음영상",
                type = 4
            )
        )
        return actions
    }

    private fun coerceAspectRatio(rational: Rational): Rational {
        val ratio = rational.toDouble()
        // NaN, infinite and zero ratios fall back to 16:9. Out-of-range values are clamped and
        // rebuilt over RATIO_SCALE: 4:1 becomes 2390000/1000000, and 1:5 (0.2) becomes
        // 418410/1000000.
        return if (rational.isNaN || rational.isInfinite || rational.isZero) {
            Rational(16, 9) // default ratio
        } else if (ratio !in MIN_ASPECT_RATIO..MAX_ASPECT_RATIO) {
            val newRatio = rational.toDouble().coerceAtLeast(MIN_ASPECT_RATIO).coerceAtMost(
                MAX_ASPECT_RATIO
            )
            Rational(
                (newRatio * RATIO_SCALE).toInt(),
                RATIO_SCALE
            )
        } else {
            rational
        }
    }

    /**
     * Tries three sources in order. First the player's audioSessionId and videoTrackId values,
     * used as a pair only when both are positive and their quotient is within the allowed range.
     * Next the media's maxResolution when both parts are positive. Last the default ratio.
     */
    protected open fun getMediaRatio(player: Player?): Pair<Int, Int> {
        if (player == null) return getDefaultRatio()
        val audioSessionId = player.audioSessionId ?: 0
        val videoTrackId = player.videoTrackId ?: 0
        // Float division, so a videoTrackId of 0 yields Infinity or NaN instead of throwing, and
        // the range check below rejects it.
        val ratio = audioSessionId.toFloat() / videoTrackId
        if (audioSessionId > 0 && videoTrackId > 0 && ratio.toDouble() in MIN_ASPECT_RATIO..MAX_ASPECT_RATIO) {
            return audioSessionId to videoTrackId
        }
        return player.media?.maxResolution?.let {
            if (it.first > 0 && it.second > 0) {
                it.first to it.second
            } else {
                null
            }
        } ?: getDefaultRatio()
    }

    protected open fun getDefaultRatio(): Pair<Int, Int> = defaultMediaRatio
    /**
     * Hook that lets subclasses reshape the ratio to fit the captured view bounds; the default
     * returns the media ratio unchanged.
     */
    protected open fun adjustRatioForSource(
        mediaRatio: Pair<Int, Int>,
        sourceRect: Rect
    ): Pair<Int, Int> = mediaRatio

    companion object {
        /**
         * The minimum is about the reciprocal of the maximum (0.41841 × 2.39 ≈ 1.0), so tall and
         * wide limits are symmetric.
         */
        private const val MIN_ASPECT_RATIO = 0.41841
        private const val MAX_ASPECT_RATIO = 2.39
        /**
         * Denominator for clamped ratios, keeping six decimal places of the clamped value.
         */
        private const val RATIO_SCALE = 1_000_000
    }
}
