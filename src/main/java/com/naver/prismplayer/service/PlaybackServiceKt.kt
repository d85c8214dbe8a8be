/*
 * Helpers around PlaybackService that turn session actions into broadcast PendingIntents and
 * notification entries, start service sessions with marker extras, and inspect context and session
 * state. A broadcast carries the action type under "__ACTION_TYPE__", and getActionNameOf names
 * those codes.
 */
package com.naver.prismplayer.service

import android.app.Activity
import android.app.Application
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.os.Bundle
import androidx.core.app.NotificationCompat
import java.lang.ref.WeakReference

/**
 * Type 10 becomes the notification's tap target; other types become visible buttons unless
 * remoteActionOnly is set.
 */
fun PlaybackService.Session.Action.addTo(notification: NotificationCompat.Builder) {
  val mContext = notification.mContext
  val intent = toPendingIntent(mContext)
  // 10: content intent 용 action
  if (type == 10) {
    notification.setContentIntent(intent)
  } else if (!remoteActionOnly) {
    notification.addAction(iconRes, title, intent)
  }
}

/**
 * Same string toPendingIntent uses as the broadcast action, so a receiver can match incoming
 * intents against it.
 */
val PlaybackService.Session.Action.intentAction: String
  get() = "ACTION_${this.javaClass.canonicalName}.$title"

/** Activity 가 destroy 상태이거나 context 를 확인할 수 없으면 true 입니다. */
internal fun WeakReference<Context>.isContextDestroyed(): Boolean {
  // Activity, Service and Application are tested before ContextWrapper because they are wrappers
  // themselves; a cleared reference or an unrecognised non-wrapper context yields true.
  var context = get()
  while (context != null) {
    when (context) {
      is Activity -> return context.isDestroyed
      is Service -> return false
      is Application -> return false
      is ContextWrapper -> context = context.baseContext
      else -> break
    }
  }
  return true
}

/**
 * True once any session has a foreground id; an empty map gives false.
 */
internal fun Map<Int, PlaybackService.Session>.hasActivePlaybackAction(): Boolean =
  values.any { it.hasForegroundId }

/**
 * context 로 Class<T: PlaybackService> 를 시작합니다.
 */
fun <T : PlaybackService> Class<T>.start(
  context: Context,
  sessionId: Int,
  startForeground: Boolean = false,
  extras: Bundle? = null,
  callback: (id: Int, error: Exception?) -> Unit
): Runnable = PlaybackService.startSessionWithCallback(
  context, sessionId,
  (extras ?: Bundle()).also {
    // A caller-supplied Bundle is modified in place rather than copied, so it keeps these keys
    // afterwards.
    it.putString("MSG_EXTRA_CLASS_NAME", this.name)
    it.putBoolean("MSG_EXTRA_START_FOREGROUND", startForeground)
  },
  callback
)

/**
 * startForegroundService 를 요청합니다.
 */
fun PlaybackService.Companion.startForeground(
  context: Context,
  sessionId: Int,
  extras: Bundle? = null,
  callback: PlaybackService.Callback
): Runnable = startSessionWithCallback(
  context,
  sessionId,
  (extras ?: Bundle()).also {
    it.putBoolean("MSG_EXTRA_START_FOREGROUND", true)
  },
  callback
)

fun PlaybackService.Companion.startForeground(
  context: Context,
  sessionId: Int,
  extras: Bundle? = null,
  callback: (id: Int, error: Exception?) -> Unit
): Runnable = startSessionWithCallback(
  context,
  sessionId,
  (extras ?: Bundle()).also {
    it.putBoolean("MSG_EXTRA_START_FOREGROUND", true)
  },
  callback
)

/**
 * Every action uses request code 12 and its Intents differ only by action string, so actions of
 * the same class and title share one PendingIntent, and FLAG_UPDATE_CURRENT replaces its extras. A
 * disabled action sends 999, which getActionNameOf names "NOTHING".
 */
fun PlaybackService.Session.Action.toPendingIntent(context: Context): PendingIntent =
  PendingIntent.getBroadcast(
    context,
    12,
    Intent("ACTION_${this::class.java.canonicalName}.$title")
      .setPackage(context.packageName)
      .putExtra("__ACTION_TYPE__", if (isEnabled) type else 999),
    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
  )

/**
 * Example: 5 gives "NEXT", 7 gives "UNKNOWN#7".
 */
internal fun getActionNameOf(actionType: Int): String {
  return when (actionType) {
    0 -> "CLOSE"
    1 -> "PLAY"
    2 -> "PAUSE"
    3 -> "PLAYPAUSE"
    4 -> "PREV"
    5 -> "NEXT"
    10 -> "CONTENT"
    999 -> "NOTHING"
    else -> "UNKNOWN#$actionType"
  }
}
