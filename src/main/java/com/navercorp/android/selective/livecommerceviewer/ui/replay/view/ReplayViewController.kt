/*
 * Drives the replay overlay from two shared ViewModels. Construction sets up the fixed views, then
 * subscribes to LiveData bound to the given lifecycle owner, so each emission changes a
 * visibility, a text, a Lottie task list or a layout offset. Views are read lazily from the
 * binding, while the brand-day icon and landing sit in nullable fields because they come from view
 * stubs inflated only when first needed. The replay ViewModel supplies screen state and click
 * actions, and the like ViewModel supplies like-animation state. The host screen changes overall
 * opacity through the one public method.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.replay.view

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.Space
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieTask
import com.navercorp.android.selective.livecommerceviewer.tools.extension.observeLiveData
import com.navercorp.android.selective.livecommerceviewer.tools.extension.bindBadge
import com.navercorp.android.selective.livecommerceviewer.tools.extension.formatGroupedNumber
import com.navercorp.android.selective.livecommerceviewer.tools.extension.getDimens
import com.navercorp.android.selective.livecommerceviewer.tools.extension.dpToPx
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setDebouncedClickListener as setOnDebouncedClick
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setVisibleIf
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setMargins
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setHeight
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setVisibleOrGone
import com.navercorp.android.selective.livecommerceviewer.tools.utils.AccessibilityRole
import com.navercorp.android.selective.livecommerceviewer.tools.utils.ScreenMetrics
import com.navercorp.android.selective.livecommerceviewer.tools.utils.ResourceUtils.getFormattedString
import com.navercorp.android.selective.livecommerceviewer.tools.utils.ResourceUtils.getString
import com.navercorp.android.selective.livecommerceviewer.tools.utils.setAccessibility as setRole
import com.navercorp.android.selective.livecommerceviewer.ui.common.LikeCountAnimator as IncreaseLikeView
import com.navercorp.android.selective.livecommerceviewer.ui.common.LiveStatusBadge as LiveStatus2
import com.navercorp.android.selective.livecommerceviewer.ui.common.contents.ContentsFadeAnimator
import com.navercorp.android.selective.livecommerceviewer.ui.common.view.CalreDexLikeLottieView
import com.navercorp.android.selective.livecommerceviewer.ui.replay.viewmodel.CalreDexViewerReplayLikeViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.replay.viewmodel.CalreDexViewerReplayViewModel
import databinding.BrandDayLandingBinding
import databinding.ShoppingLiveViewerReplayBinding
import databinding.StubIconBinding
import res.R

/**
 * none-재생 영상 레이아웃을 해당 클래스를 통해 컨트롤 한다
 */
internal class ReplayViewController(
    private val binding: ShoppingLiveViewerReplayBinding,
    viewModelStoreOwner: ViewModelStoreOwner,
    private val viewLifecycleOwner: LifecycleOwner
) {
    companion object {
        private val TAG = ReplayViewController::class.java.simpleName
    }

    /**
     * Each view property is resolved from the binding on first access, so nothing is looked up
     * until init calls setupViews.
     */
    private val viewNonePlayer: View by lazy { binding.root }
    private val tvBlind: TextView by lazy { binding.tvBlind }
    private val spaceForStatusBar: Space by lazy { binding.spaceForStatusBar }
    private val spaceForBottom by lazy { binding.spaceForBottom }
    private val layoutTopBadge by lazy { binding.layoutTopBadge.root }
    private val tvViewerCount: TextView by lazy { binding.layoutTopBadge.tvViewerCount }
    private val lottieBadge: LottieAnimationView by lazy { binding.layoutTopBadge.lottieBadge }
    private val ivViewCount: ImageView by lazy { binding.layoutTopBadge.ivViewCount }
    private val layoutViewCountAndBadge: View by lazy { binding.layoutTopBadge.layoutViewCountAndBadge }
    private val layoutLiveLikeLottie: CalreDexLikeLottieView by lazy { binding.layoutLiveLikeLottie.root }
    private val increaseLikeView by lazy { IncreaseLikeView(binding.tvIncreaseLike) }
    private val viewLottieNudge by lazy { binding.viewLottieNudge }
    /**
     * Stays null until isBrandDayBadgeVisible first emits true; this field records whether the
     * icon stub has already been inflated.
     */
    private var stubIcon: ImageView? = null
    /**
     * Follows the same lazy-stub rule as stubIcon, driven by isBrandDayLandingViewVisible.
     */
    private var brandDayLanding: LottieAnimationView? = null
    private val ivDolby by lazy { binding.layoutTopBadge.ivBadgeIcon }
    private val ivWatermark by lazy { binding.ivWatermark }

    /**
     * Obtained through ViewModelProvider on the owner passed in, so anything else using that same
     * store owner gets this same instance and shares its state.
     */
    private val replayViewModel: CalreDexViewerReplayViewModel by lazy {
        ViewModelProvider(viewModelStoreOwner)[CalreDexViewerReplayViewModel::class.java]
    }

    /**
     * 좋아요 정보 관리 ViewModel
     */
    private val likeViewModel: CalreDexViewerReplayLikeViewModel by lazy {
        ViewModelProvider(viewModelStoreOwner)[CalreDexViewerReplayLikeViewModel::class.java]
    }

    /**
     * The views are configured before the observers are attached, so any value a LiveData already
     * holds lands on a badge and top space that are already set up.
     */
    init {
        setupViews()
        disableViewerCountAccessibility()
        observeViewModels()
    }

    private fun inflateStubIcon() {
        // inflate() swaps the stub for its layout; the content description is set once here rather
        // than on each visibility change.
        stubIcon = StubIconBinding.bind(binding.layoutTopBadge.stubIcon.inflate()).icon?.apply {
            contentDescription = getString(R.string.accessibility_brand_day_icon)
        }
    }

    /**
     * Follows isStartLikeVisible, so the like animations run only while the like ViewModel reports
     * them as active.
     */
    private fun setLikeLottiePlaying(shouldPlay: Boolean) {
        val likeLottieView = layoutLiveLikeLottie
        if (shouldPlay) {
            likeLottieView.startLikeAnimations()
        } else {
            likeLottieView.stopLikeAnimations()
        }
    }

    private fun inflateBrandDayLanding() {
        // The click handler and accessibility role are attached once, at inflation: a debounced
        // click goes to the replay ViewModel's brand-day action, and screen readers announce the
        // view as a button with its own action label.
        val lottieAnimationView = BrandDayLandingBinding.bind(binding.brandDayLanding.inflate()).brandDayLanding
        brandDayLanding = lottieAnimationView
        lottieAnimationView?.apply {
            setOnDebouncedClick { replayViewModel.onClickBrandDay() }
            contentDescription = getString(R.string.accessibility_brand_day_landing)
            setRole(AccessibilityRole.BUTTON, R.string.accessibility_brand_day_landing_action)
        }
    }

    private fun observeViewModels() {
        replayViewModel.apply {
            observeLiveData(broadcastStateLiveData, viewLifecycleOwner) { }

            observeLiveData(isViewNonePlayerVisible, viewLifecycleOwner) {
                viewNonePlayer.setVisibleIf(it)
            }

            observeLiveData(viewCount, viewLifecycleOwner) {
                setViewerCount(it)
            }

            observeLiveData(isViewCountAndBadgeVisible, viewLifecycleOwner) {
                layoutViewCountAndBadge.setVisibleIf(it)
            }

            observeLiveData(isTvBlindVisible, viewLifecycleOwner) {
                tvBlind.setVisibleIf(it)
            }

            observeLiveData(isSpaceBottomVisible, viewLifecycleOwner) {
                spaceForBottom.setVisibleIf(it)
            }

            // nudgeVisibility carries a View visibility constant that is passed straight to
            // setVisibility; the isPlayNudgeAnim observer below also writes this view's
            // visibility, so whichever emits later decides it.
            observeLiveData(nudgeVisibility, viewLifecycleOwner, viewLottieNudge::setVisibility)

            observeLiveData(isPlayNudgeAnim, viewLifecycleOwner) {
                viewLottieNudge.setVisibleOrGone(it)
            }

            // Routing through these methods keeps the lazy stub inflation in one place for both
            // brand-day views.
            observeLiveData(isBrandDayBadgeVisible, viewLifecycleOwner, this@ReplayViewController::setIvBrandDayVisibility)

            observeLiveData(
                isBrandDayLandingViewVisible,
                viewLifecycleOwner,
                this@ReplayViewController::setLottieBrandDayLandingVisibility
            )

            observeLiveData(isDolbyData, viewLifecycleOwner) {
                ivDolby.setVisibleIf(it)
            }

            observeLiveData(isWatermarkVisible, viewLifecycleOwner) {
                setIvWatermarkVisibility(it)
            }
        }

        likeViewModel.apply {
            observeLiveData(isStartLikeVisible, viewLifecycleOwner) {
                setLikeLottiePlaying(it)
            }

            // Default tasks set the like view's base set, while special tasks below go through
            // setSpecialLikeTasks; a null emission is ignored in both cases.
            observeLiveData(defaultLikeLottieTaskList, viewLifecycleOwner) {
                it?.let(::setLikeLottieItems)
            }

            observeLiveData(specialLikeLottieTaskList, viewLifecycleOwner) {
                it?.let(::appendLikeLottieItems)
            }

            observeLiveData(isLikeLottieVisible, viewLifecycleOwner) {
                setLikeLottieVisibility(it)
            }

            observeLiveData(showLikeIncreaseAnim, viewLifecycleOwner) {
                // A null value is skipped, so only real counts reach the increase-like animator.
                it?.let(increaseLikeView::showLikeCount)
            }

            // Although it sits in the like block, this observer reads the replay ViewModel's
            // user-action flag, which decides the top space height and the badge offsets.
            observeLiveData(replayViewModel.isLayoutUserActionVisible, viewLifecycleOwner) {
                applyBottomInset(it)
            }
        }
    }

    private fun setupViews() {
        // The increase-like animator is started once here, before the like ViewModel sends any
        // showLikeCount value.
        increaseLikeView.startLikeAnimation()
        // The top space starts at the status bar height; applyBottomInset switches it later.
        setBottomSpace(statusBarHeight())
        lottieBadge.bindBadge(LiveStatus2.REPLAY)
        replayViewModel.run {
            viewLottieNudge.setOnDebouncedClick { onClickOpenLayer() }
        }
    }

    /**
     * 사용자 조작 UI 노출 여부에 따라 상단 배지와 하단 여백의 위치를 조정한다
     */
    private fun applyBottomInset(isUserUiVisible: Boolean) {
        // With the user UI visible, the top space shrinks to dpToPx(8), i.e. 8 dp (24 px at
        // density 3); otherwise it goes back to the status bar height. The margin, translation and
        // bottom space below come from fixed dimens whatever the flag is, so only this height
        // depends on it.
        setBottomSpace(if (isUserUiVisible) dpToPx(8) else statusBarHeight())

        layoutTopBadge.apply {
            // view top margin 설정
            setMargins(top = context.getDimens(R.dimen.replay_top_badge_margin_top))

            // view translationY 설정
            translationY = context.getDimens(R.dimen.replay_top_badge_translation_y).toFloat()

            // space height 설정
            spaceForBottom.setHeight(getViewNoneContext().getDimens(R.dimen.replay_space_for_bottom_height))
        }
    }

    /**
     * Inflation happens only on the first true value. A false before that leaves the stub
     * untouched, and later calls only toggle the inflated icon.
     */
    private fun setIvBrandDayVisibility(visibility: Boolean) {
        if (stubIcon == null && visibility) {
            inflateStubIcon()
        }

        stubIcon?.setVisibleIf(visibility)
    }

    /**
     * Same rule as the brand-day icon: the landing stub is inflated on the first true value only,
     * and a false before that does nothing.
     */
    private fun setLottieBrandDayLandingVisibility(visibility: Boolean) {
        if (brandDayLanding == null && visibility) {
            inflateBrandDayLanding()
        }

        brandDayLanding?.setVisibleIf(visibility)
    }

    /**
     * The grouped string is what users see, while the raw count goes into the icon's content
     * description, because disableViewerCountAccessibility hides the text itself from screen
     * readers.
     */
    private fun setViewerCount(viewerCount: Long) {
        tvViewerCount.text = viewerCount.formatGroupedNumber()
        ivViewCount.contentDescription = getFormattedString(R.string.accessibility_viewer_count, viewerCount)
    }

    private fun disableViewerCountAccessibility() {
        tvViewerCount.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
    }

    private fun setLikeLottieVisibility(visible: Boolean) {
        layoutLiveLikeLottie.setVisibleIf(visible)
    }

    /**
     * Sets the height of the status-bar space at the top of the layout; both the initial setup and
     * applyBottomInset go through here.
     */
    private fun setBottomSpace(inset: Int) {
        spaceForStatusBar.setHeight(inset)
    }

    private fun setIvWatermarkVisibility(visible: Boolean) {
        ivWatermark.setVisibleIf(visible)
    }

    private fun setLikeLottieItems(items: List<LottieTask<LottieComposition>>) {
        layoutLiveLikeLottie.setDefaultLikeTasks(items)
    }

    /**
     * Special tasks go to the like view on their own, apart from the default set given by
     * setLikeLottieItems.
     */
    private fun appendLikeLottieItems(items: List<LottieTask<LottieComposition>>) {
        layoutLiveLikeLottie.setSpecialLikeTasks(items)
    }

    /**
     * Every resource lookup that is not made on a child view's own context uses the root view's
     * context.
     */
    private fun getViewNoneContext(): Context = viewNonePlayer.context

    /** The height of the system's status bar, which the top space keeps clear. */
    private fun statusBarHeight(): Int = getViewNoneContext().resources.let { res ->
        res.getIdentifier("status_bar_height", "dimen", "android").takeIf { it != 0 }?.let(res::getDimensionPixelSize) ?: 0
    }

    /**
     * Lets the host fade the whole overlay; ContentsFadeAnimator decides how the components under
     * the root view respond to the alpha.
     */
    fun setPlayerAlpha(alpha: Float) {
        ContentsFadeAnimator.fadeViewerComponents(viewNonePlayer, alpha)
    }
}
