package com.navercorp.android.selective.livecommerceviewer.tools.extension

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.res.Configuration
import android.os.VibrationEffect
import android.os.Vibrator
import androidx.annotation.ArrayRes
import androidx.annotation.ColorInt
import androidx.annotation.DimenRes
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieTask
import com.navercorp.android.selective.livecommerceviewer.tools.FeatureFlags
import com.navercorp.android.selective.livecommerceviewer.tools.utils.ResourceUtils
import logging.Logger
import kotlin.random.Random
import resources.ChatStrings

/* === Resources === */

/**
 * dimen resource id를 int 단위 값으로 반환합니다.
 * int 미만 값은 절삭됩니다.
 *
 * @param id dimen resource id
 * @return dimen int value
 */
fun Context.getDimens(@DimenRes id: Int): Int {
    val dimens = runCatching {
        this.resources.getDimension(id)
    }.getOrElse { exception ->
        Logger.error("ContextExtension", "ContextExtension > getDimens > errorMessage=${exception.message}", exception)
        // Falls back to 0 when the id cannot be resolved, so callers get a zero size instead of an
        // exception.
        0f
    }

    // Truncates toward zero, so 12.7px becomes 12; a missing resource yields 0.
    return dimens.toInt()
}

/**
 * 실수 리소스 id의 실수 타입 값을 리턴합니다.
 *
 * @param id 소수점을 가진 숫자 리소스 id
 * @return 숫자 값
 */
fun Context.getFloat(@DimenRes id: Int): Float {
    val bumps = runCatching {
        ResourcesCompat.getFloat(this.resources, id)
    }.getOrElse { exception ->
        Logger.error("ContextExtension", "ContextExtension > getFloat > errorMessage=${exception.message}", exception)
        // A lookup failure returns 0f rather than throwing.
        0f
    }

    return bumps
}

/**
 * 리소스 id로 lottie drawable을 로드합니다.
 *
 * @param context application context
 * @param id lottie json file에 지정된 resource id
 * @return [com.airbnb.lottie.LottieCompositionFactory] 비동기 처리 객체
 */
fun loadLottieAnimationsFromRes(context :Context?,  @ArrayRes id: Int): List<LottieTask<LottieComposition>>? {
    // With no context nothing is loaded and null is returned, which is distinct from an empty list
    // for an empty array.
    if (context == null) return null
    val comps = ResourceUtils.getStringArray(id).map { jsonName ->
        LottieCompositionFactory.fromAsset(context, jsonName)
    }

    return comps
}

/**
 * errorColor, playColor, messageColor 중에서 임의의 color 값을 리턴합니다.
 *
 * @param context application context
 * @return aRGB
 */
@ColorInt
fun Context.getRandomColor() : Int {
    val colors = arrayListOf(
        ContextCompat.getColor(this, ChatStrings.color.errorColor),
        ContextCompat.getColor(this, ChatStrings.color.playColor),
        ContextCompat.getColor(this, ChatStrings.color.messageColor),
    )
    // A new generator seeded from the current time is built on each call, so two calls in the same
    // millisecond return the same color.
    return colors[Random(System.currentTimeMillis()).nextInt(colors.size)]
}

/**
 * 원격지 url에서 lottie drawable을 로드합니다.
 *
 * @param context application context
 * @param lottieUrls 이펙트 url list
 * @return [List] < [com.airbnb.lottie.LottieTask] >
 */
fun loadLottieAnimationsFromUrls( context :Context?, lottieUrls: List<String>): List<LottieTask<LottieComposition>>? {
    if (context == null) return null
    // Duplicate urls are dropped first, so the returned list can be shorter than the input and its
    // indexes do not line up with lottieUrls.
    return lottieUrls.distinct().map { url -> LottieCompositionFactory.fromUrl(context, url) }
}

fun Context.isLandscape(): Boolean {
    return this.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
}

fun Context.isPortrait(): Boolean {
    return this.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
}

fun Context.copyToClipboard(clip: ClipData) {
    // Safe cast: if the service is absent or of another type, the copy is skipped silently.
    val manager = this.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
    manager?.setPrimaryClip(clip)
}

fun Context.vibrate(millis: Long, amplitude: Int) {
    // Does nothing while the feature flag is off, even when a vibrator is present.
    if (!FeatureFlags.isVibrationEnabled()) return

    val vibrator = this.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
    vibrator?.vibrate(
        VibrationEffect.createOneShot(millis, amplitude)
    )
}
