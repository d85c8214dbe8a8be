/*
 * Base for picture-in-picture controllers. Subclasses implement entering, closing and the
 * permission checks. This class keeps the player-listener registration in step with the player
 * property and holds one disposable container for delayed work. The companion builds PiP buttons
 * whose broadcasts carry an action type in an extra.
 */
package com.naver.prismplayer.ui.pip

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.annotation.DrawableRes
import androidx.core.app.RemoteActionCompat
import androidx.core.graphics.drawable.IconCompat
import com.naver.prismplayer.player.PlayerListener
import com.naver.prismplayer.player.PrismPlayerApi
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Picture-in-picture for a player: it follows the [player] it is given (state and video size) and
 * turns the actions of the PiP window into [ActionDelegate.onMediaControl] calls.
 */
abstract class BasePipController : PlayerListener {
    /** What the PiP window's buttons do and which buttons it shows. */
    interface ActionDelegate {
        fun onMediaControl(actionType: Int)

        /** Buttons to show instead of the default ones; empty keeps the defaults. */
        fun getCustomActions(player: PrismPlayerApi, maxCount: Int): List<RemoteActionCompat> = emptyList()
    }

    /** Delayed work of the controller, cancelled together. */
    class Tasks {
        private val disposables = CompositeDisposable()

        fun schedule(vararg tasks: Disposable) {
            disposables.addAll(*tasks)
        }

        /**
         * clear disposes every scheduled task but leaves the container usable, so tasks can be
         * scheduled again after cancelAll.
         */
        fun cancelAll() = disposables.clear()
    }

    protected val scheduler = Tasks()

    var player: PrismPlayerApi? = null
        set(value) {
            // Setting the same player again does nothing, so the listener is never registered
            // twice; otherwise the old player loses the listener before the new one gains it.
            if (field === value) return
            field?.removePlayerListener(this)
            field = value
            value?.addPlayerListener(this)
        }

    abstract fun isInPipMode(): Boolean
    abstract fun requestPermission(block: (Boolean) -> Unit)
    abstract fun enterPictureInPicture(view: View?, callback: (Throwable?) -> Unit)
    abstract fun closeOrMinimize()
    abstract fun isPermissionGranted(): Boolean
    open fun onPermissionResult(requestCode: Int, resultCode: Int) {}
    open fun onResume() {}
    open fun onPause() {}

    companion object {
        const val ACTION_MEDIA_CONTROL = "media_control"
        const val EXTRA_ACTION_TYPE = "extra_action_type"

        /** A PiP button that broadcasts [ACTION_MEDIA_CONTROL] with [type] to this app. */
        @JvmStatic
        fun createRemoteAction(context: Context, @DrawableRes iconType: Int, contentDesc: String, type: Int): RemoteActionCompat {
            // setPackage limits the broadcast to receivers in this app.
            val intent = Intent(ACTION_MEDIA_CONTROL).setPackage(context.packageName).putExtra(EXTRA_ACTION_TYPE, type)
            // The action type doubles as the request code, so each type gets its own
            // PendingIntent. FLAG_UPDATE_CURRENT refreshes the extras of an existing one, and
            // FLAG_IMMUTABLE stops receivers from changing it.
            val pendingIntent = PendingIntent.getBroadcast(context, type, intent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
            // The content description serves as both the title and the description.
            return RemoteActionCompat(IconCompat.createWithResource(context, iconType), contentDesc, contentDesc, pendingIntent)
        }
    }
}
