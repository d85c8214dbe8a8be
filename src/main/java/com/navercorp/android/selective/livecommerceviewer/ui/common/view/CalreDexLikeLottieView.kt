/*
 * Plays one like animation per like event, cycling through stacked Lottie views and choosing
 * between default and special compositions. setDefaultLikeTasks builds the views and resets the
 * play count. startLikeAnimations subscribes to events, throttled to 100 ms and delivered on the
 * main thread, and each event runs playNextLikeAnimation. Shared counters choose the next view and
 * task: the last play of every group of (default count + 1) uses a special task.
 * stopLikeAnimations, which also runs on detach, rewinds the views and disposes the subscription.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.IdRes
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieTask
import com.navercorp.android.selective.livecommerceviewer.tools.extension.dpToPx
import com.navercorp.android.selective.livecommerceviewer.tools.extension.getWrapped
import eventbus.EventBus
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmOverloads

/**
 * Plays like animations on a set of stacked Lottie views, one per default task. The views are
 * driven by like events from EventBus.
 */
class CalreDexLikeLottieView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : FrameLayout(
  context,
  attrs,
  defStyleAttr
) {

  /**
   * [View.findViewById] 결과를 담는 view cache
   */
  private val viewCache = mutableMapOf<Int, View>()
  private var likeLottieViewList = emptyList<LottieAnimationView>()
  private var defaultLikeLottieTaskList = emptyList<LottieTask<LottieComposition>>()
  private var specialLikeLottieTaskList = emptyList<LottieTask<LottieComposition>>()
  private var totalLikeLottiePlayCount = 0
  private var specialLikeLottiePlayCount = 0
  private var likeAnimationDisposable: Disposable? = null

  /**
   * Cycles through the special tasks: with 2 special tasks, special plays 0, 1, 2 use indices 0,
   * 1, 0. This is read only when the special list is non-empty, so the modulus never divides by
   * zero.
   */
  private val specialLikeLottiePlayIndex: Int
    get() = specialLikeLottiePlayCount % specialLikeLottieTaskList.size

  /**
   * Index of the current group of (default size + 1) plays: with 3 default tasks, counts 0–3 are
   * group 0 and counts 4–7 are group 1.
   */
  private val specialLikeLottiePeriod: Int
    get() = totalLikeLottiePlayCount / (defaultLikeLottieTaskList.size + 1)

  /**
   * Count at which the current group's special play falls, its last slot: with 3 default tasks,
   * group 0 gives 3 and group 1 gives 7.
   */
  private val specialLikeLottieTaskIndex: Int
    get() = defaultLikeLottieTaskList.size + specialLikeLottiePeriod * (defaultLikeLottieTaskList.size + 1)

  private val specialLikeLottieTask: LottieTask<LottieComposition>?
    get() = if (specialLikeLottieTaskList.isNotEmpty()) {
      specialLikeLottieTaskList.getWrapped(specialLikeLottiePlayIndex)
    } else {
      // Without special tasks, the special slot plays a random default task instead.
      defaultLikeLottieTaskList.randomOrNull()
    }

  /**
   * coerceAtLeast(1) keeps the modulus from dividing by zero before any default tasks are set.
   */
  private val totalLikeLottieTaskIndex: Int
    get() = totalLikeLottiePlayCount % defaultLikeLottieTaskList.size.coerceAtLeast(1)

  private fun rebuildLikeViews() {
    // prepare
    removeAllViews()
    val newList = mutableListOf<LottieAnimationView>()
    // 애니메이션 개수 만큼 like lottie view 추가
    defaultLikeLottieTaskList.indices.forEach { _ ->
      // create
      val lottieView = LottieAnimationView(context)
      // The view is added before its params are edited, so it already carries the FrameLayout
      // params that the next step casts.
      addView(lottieView)
      // update
      lottieView.layoutParams = lottieView.layoutParams.apply {
        this as LayoutParams
        width = 105.dpToPx()
        height = 200.dpToPx()
        // All views share one 105×200 dp box anchored to the bottom-end corner, so they overlap.
        gravity = Gravity.END or Gravity.BOTTOM
      }

      newList.add(lottieView)
    }
    likeLottieViewList = newList
    // Restarts the sequence at the first view and task; the special play count is not reset.
    totalLikeLottiePlayCount = 0
  }

  private fun isLikeEvent(value: Any): Boolean = value is LikeEvent

  private fun onLikeEvent(value: Any) {
    playNextLikeAnimation()
  }

  /**
   * 다음에 재생 할 애니메이션을 선택하여 재생
   */
  private fun playNextLikeAnimation() {
    // 재생 순서대로 view 데이터를 추출
    val target = likeLottieViewList.getWrapped(totalLikeLottieTaskIndex)
    // With 3 default tasks, a count of 7 matches the special slot, while a count of 5 picks
    // default task 5 % 3 = 2.
    val task = when (totalLikeLottiePlayCount) {
      // 스페셜 타입일 때
      specialLikeLottieTaskIndex -> {
        specialLikeLottieTask
        // 스페셜 카운트 적용
          .also { specialLikeLottiePlayCount++ }
      }
      // 기본 타입일 때
      else -> {
        defaultLikeLottieTaskList.getWrapped(totalLikeLottieTaskIndex)
      }
    }

    // The count advances only after both indices are taken; the composition is then applied to the
    // chosen view once the task delivers it.
    totalLikeLottiePlayCount++
    task?.addListener { target?.applyComposition(it) }
  }

  private fun LottieAnimationView.applyComposition(composition: LottieComposition) {
    setComposition(composition)
    playAnimation()
  }

  /**
   * 애니메이션을 제거한다
   */
  fun stopLikeAnimations() {
    likeLottieViewList.forEach { lottieView ->
      lottieView.cancelAnimation()
      lottieView.progress = 0f
    }
    // The disposed subscription stays in the field until startLikeAnimations replaces it.
    likeAnimationDisposable?.dispose()
  }

  /**
   * 좋아요 이벤트를 구독해서 애니메이션을 재생한다
   */
  fun startLikeAnimations() {
    // Stopping first disposes any earlier subscription, so repeated calls don't stack
    // subscriptions.
    stopLikeAnimations() // like lottie view 초기화
    // throttleLatest passes at most one like per 100 ms window; with emitLast true, a held latest
    // like is still emitted when the stream completes.
    likeAnimationDisposable = EventBus.observe()
      .filter(::isLikeEvent)
      .throttleLatest(DEBOUNCE_MILLIS, TimeUnit.MILLISECONDS, true)
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(::onLikeEvent)
  }

  /**
   * 기본 좋아요 타입 설정
   */
  fun setDefaultLikeTasks(list: List<LottieTask<LottieComposition>>) {

    // An empty list is ignored, which keeps the current tasks and views.
    if (list.isEmpty()) {
      return
    }

    defaultLikeLottieTaskList = list
    rebuildLikeViews()
  }
  /**
   * 스페셜 좋아요 타입 설정
   */

  fun setSpecialLikeTasks(list: List<LottieTask<LottieComposition>>) {

    if (list.isEmpty()) {
      return
    }

    // Unlike default tasks, new special tasks neither rebuild the views nor reset the counters.
    specialLikeLottieTaskList = list
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    stopLikeAnimations()
  }

  /**
   * view cache를 정리 한다
   */
  fun clearViewCache() {
    viewCache.clear()
  }

  /**
   * Local Cache를 사용하여 [View]를 찾는다
   */
  fun findViewCached(@IdRes value: Int): View? = viewCache.getOrPut(value) {
    // The non-local return exits with null before getOrPut stores anything, so a missing id is
    // searched again on every call.
    findViewById(value) ?: return null
  }

  companion object {
    private const val DEBOUNCE_MILLIS = 100L
  }
}
