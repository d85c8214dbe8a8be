/*
 * Binds the profile, alarm, FAQ and like buttons of the replay screen to three ViewModels taken
 * from the given store owner, and swaps between portrait and landscape variants of the same button
 * set. The constructor wires click listeners, accessibility and LiveData observers once. When the
 * orientation LiveData changes, the landscape layout is inflated on its first use, the mutable
 * view references are repointed to the active variant, and the latest ViewModel values are
 * re-applied. Profile, alarm and layout-profile views always come from the portrait binding; only
 * the like, count, animation and FAQ views follow the orientation.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.replay.view

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.airbnb.lottie.LottieAnimationView
import com.navercorp.android.selective.livecommerceviewer.tools.extension.*
import com.navercorp.android.selective.livecommerceviewer.tools.glide.*
import com.navercorp.android.selective.livecommerceviewer.tools.utils.*
import com.navercorp.android.selective.livecommerceviewer.ui.replay.viewmodel.CalreDexViewerReplayAlarmViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.replay.viewmodel.CalreDexViewerReplayLikeViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.replay.viewmodel.CalreDexViewerReplayViewModel
import resources.ChatStrings
import resources.R
import databinding.LayoutUserActionLandscapeBinding
import databinding.LayoutUserActionPortraitBinding
import databinding.ShoppingLiveViewerReplayBinding

/**
 * 프로필, 알람, FAQ, 좋아요 버튼 묶음 바인더.
 *
 * 표시 조건(프로필·알람·좋아요)은 각 ViewModel이 관리한다.
 */
internal class CalreDexReplayUserActionBinder(
    private val binding: ShoppingLiveViewerReplayBinding,
    private val viewModelStoreOwner: ViewModelStoreOwner,
    private val viewLifecycleOwner: LifecycleOwner,
) {
    /**
     * Stays null until the first landscape request, then holds the inflated landscape root for
     * every later switch so inflation happens only once.
     */
    private var inflatedLandscapeLayout: View? = null
    private val layoutUserAction: ConstraintLayout by lazy { binding.layoutUserAction.root }
    private val layoutUserActionPortrait: ConstraintLayout by lazy { binding.layoutUserAction.layoutUserActionPortrait.root }
    private val layoutProfile: ConstraintLayout by lazy { binding.layoutUserAction.layoutUserActionPortrait.layoutProfile }
    private val profileImage: ImageView by lazy { binding.layoutUserAction.layoutUserActionPortrait.ivProfile }
    private val alarmImage: ImageView by lazy { binding.layoutUserAction.layoutUserActionPortrait.ivAlarm }
    /**
     * Read through layoutUserAction on each access, so the first use also triggers that lazy
     * lookup.
     */
    private val context get() = layoutUserAction.context
    /**
     * These four are vars because bindLayoutVariant points them at the portrait or landscape
     * instance; every writer after a switch goes through them.
     */
    private var startLikeView: View = binding.layoutUserAction.layoutUserActionPortrait.viewStartLike
    private var likeCountText: TextView =
        binding.layoutUserAction.layoutUserActionPortrait.tvLikeCount
    private var likeAnimation: LottieAnimationView = binding.layoutUserAction.layoutUserActionPortrait.viewLottieBottomLike
    private var faqButton = binding.layoutUserAction.layoutUserActionPortrait.ivFaq

    private val replayViewModel: CalreDexViewerReplayViewModel by lazy {
        ViewModelProvider(viewModelStoreOwner).get(CalreDexViewerReplayViewModel::class.java)
    }
    private val likeViewModel: CalreDexViewerReplayLikeViewModel by lazy {
        ViewModelProvider(viewModelStoreOwner).get(CalreDexViewerReplayLikeViewModel::class.java)
    }
    private val alarmViewModel: CalreDexViewerReplayAlarmViewModel by lazy {
        ViewModelProvider(viewModelStoreOwner).get(CalreDexViewerReplayAlarmViewModel::class.java)
    }

    /**
     * 인스턴스 생성과 동시에 바인더의 모든 바인딩과 초기화가 진행된다.
     */
    init {
        // Listeners and accessibility are set first on the portrait views; observeViewModels comes
        // last so its callbacks find those views already set up.
        setClickListeners()
        setAccessibility()
        observeViewModels()
    }

    /**
     * 화면 방향에 맞는 레이아웃을 바인딩하고 상태와 여백을 갱신한다.
     */
    private fun updateUserActionLayout(isLandscape: Boolean) {
        // Views must be swapped before refreshState, otherwise the current values would be written
        // to the variant being hidden.
        bindLayoutVariant(isLandscape)
        refreshState()

        val context = layoutUserAction.context
        // Both margins are read from dimension resources again on every orientation change.
        layoutUserAction.setMargins(
            end = context.getDimens(ChatStrings.DimenResIds.userActionMarginEnd)
        )
        layoutUserAction.setMargins(
            bottom = context.getDimens(ChatStrings.DimenResIds.userActionMarginBottom)
        )
    }

    /**
     * 좋아요 버튼과 좋아요 개수 표시 여부를 설정한다.
     *
     * @param isLike true면 좋아요 버튼과 카운트를 노출하고, false면 숨긴다.
     */
    private fun setLikeVisibility(isLike: Boolean) {
        startLikeView.setVisible(isLike)
        likeCountText.setVisible(isLike)
    }

    /**
     * 좋아요 수를 표시한다.
     */
    private fun showLikeCount(likeCount: Long) {
        // The third argument is passed to formatCount unchanged. The content description below
        // uses the raw likeCount, not the formatted text.
        likeCountText.text = formatCount(likeCount, context, 1000000L)
        startLikeView.contentDescription =
            ResourceUtils.getFormattedString(ChatStrings.StringResIds.likeCountDescription, likeCount)
    }

    /**
     * 레이아웃 전환 함수 (세로 ↔ 가로)
     */
    private fun bindLayoutVariant(isLandscape: Boolean) {
        // True only when landscape is asked for and nothing has been inflated yet, for example on
        // the first rotation to landscape.
        val shouldInitialize = inflatedLandscapeLayout == null && isLandscape
        if (shouldInitialize) {
            inflatedLandscapeLayout =
                binding.layoutUserAction.layoutUserActionLandscape.inflate()
        }

        // While still portrait and never inflated, the method stops here, so the initial portrait
        // references stay in place.
        val layout = inflatedLandscapeLayout ?: return
        layoutUserActionPortrait.setVisible(!isLandscape)
        layout.setVisible(isLandscape)

        val portrait = binding.layoutUserAction.layoutUserActionPortrait
        // The landscape binding is rebuilt from the kept root on each call and is used only when
        // isLandscape is true.
        val landscape = LayoutUserActionLandscapeBinding.bind(layout)
        startLikeView = if (isLandscape) landscape.viewStartLike else portrait.viewStartLike
        likeCountText = if (isLandscape) landscape.tvLikeCount else portrait.tvLikeCount
        likeAnimation = if (isLandscape) landscape.viewLottieBottomLike else portrait.viewLottieBottomLike
        faqButton = if (isLandscape) landscape.ivFaq else portrait.ivFaq

        // Landscape views get listeners and accessibility once, right after inflation. Portrait
        // views keep the ones set in init, so later switches need no rewiring.
        if (shouldInitialize) {
            setClickListeners()
            setAccessibility()
        }
    }

    /**
     * ViewModel의 최신 상태를 현재 바인딩된 레이아웃에 반영한다.
     */
    private fun refreshState() {
        // The newly bound views start blank. Each current value is pushed again, and null values
        // are skipped. isFaqVisible drives the FAQ button through setAlarmVisibility.
        replayViewModel.isFaqVisible.value?.let(::setAlarmVisibility)
        likeViewModel.likeCount.value?.let { showLikeCount(it) }
        likeViewModel.isStartLikeVisible.value?.let { setLikeVisibility(it) }
    }

    /**
     * 접근성 역할 및 설명 설정
     */
    private fun setAccessibility() {
        faqButton.run {
            contentDescription = getStringFromRes(ChatStrings.StringResIds.faqDescription)
            setAccessibilityRole(AccessibilityRole.BUTTON, ChatStrings.StringResIds.faqRoleDescription)
        }

        profileImage.run {
            contentDescription = getStringFromRes(ChatStrings.StringResIds.profileDescription)
            setAccessibilityRole(AccessibilityRole.BUTTON, ChatStrings.StringResIds.profileRoleDescription)
        }

        // likeCountText 는 접근성 트리에서 제외
        likeCountText.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        // The like button carries the count through the description set in showLikeCount, because
        // the count text itself is hidden from accessibility.
        startLikeView.setAccessibilityRole(AccessibilityRole.BUTTON, ChatStrings.StringResIds.likeRoleDescription)
    }

    /**
     * ViewModel LiveData를 구독해 UI 업데이트
     */
    private fun observeViewModels() {
        replayViewModel.run {
            observeLiveData(isLayoutProfileVisible, viewLifecycleOwner, ::setProfileVisibility)
            observeLiveData(profileThumbnail, viewLifecycleOwner) { it?.let(::loadProfileImage) }
            observeLiveData(isLayoutUserActionVisible, viewLifecycleOwner) { layoutUserAction.setVisible(it) }
            observeLiveData(isFaqVisible, viewLifecycleOwner, ::setAlarmVisibility)
            // This is the only entry point for orientation changes. It runs bindLayoutVariant,
            // refreshState and the margin updates in that order.
            observeLiveData(isLandscapeData, viewLifecycleOwner, ::updateUserActionLayout)
        }

        likeViewModel.run {
            observeLiveData(this.isStartLikeVisible, viewLifecycleOwner, ::setLikeVisibility)
            // The emitted value is ignored. Each emission restarts whichever animation view is
            // currently bound.
            observeLiveData(this.showLikeButtonClickAnim, viewLifecycleOwner) { likeAnimation.restartAnimation() }
            observeLiveData(this.likeCount, viewLifecycleOwner) { it?.let(::showLikeCount) }
        }

        // Always updates the portrait alarm image, because alarmImage is never repointed.
        observeLiveData(alarmViewModel.alarmEnabledLive, viewLifecycleOwner) { alarmImage.setAlarmStatus(it) }
    }

    /**
     * 클릭 이벤트 설정
     */
    private fun setClickListeners() {
        faqButton.setDebouncedClickListener { replayViewModel.onClickAllQuery() }
        // Uses a plain listener, so every tap reaches onLikeClick. The other buttons go through
        // the debounced or throttled helpers.
        startLikeView.setOnClickListener { likeViewModel.onLikeClick() }
        // A profile tap calls checkAlarmPermission on the alarm ViewModel, not the replay
        // ViewModel.
        profileImage.setDebouncedClickListener { alarmViewModel.checkAlarmPermission() }
        alarmImage.setThrottledClickListener(1000L) { alarmViewModel.requestNotificationPermission() }
    }

    /**
     * FAQ 버튼 표시 여부를 설정한다.
     */
    private fun setAlarmVisibility(visible: Boolean) = faqButton.setVisible(visible)

    /**
     * 프로필 영역 표시 여부를 설정한다.
     */
    private fun setProfileVisibility(visible: Boolean) = layoutProfile.setVisible(visible)

    /**
     * 프로필 이미지를 로드한다.
     */
    private fun loadProfileImage(profileUrl: String) {
        // The URL is first converted with ThumbnailType.SQUARE_SMALL. The same placeholder
        // drawable covers both loading and failure.
        profileImage.loadCircular(
            url = profileUrl.toThumbnailUrl(ThumbnailType.SQUARE_SMALL),
            diameterDp = PROFILE_DIAMETER_DP,
            placeholderResId = ChatStrings.DrawableResIds.profilePlaceholder,
            errorResId = ChatStrings.DrawableResIds.profilePlaceholder
        )
    }

    /** The bell: on or off, told apart by its art, its selected state and its description. */
    private fun ImageView.setAlarmStatus(isOn: Boolean) {
        setImageResource(if (isOn) R.drawable.alarm_on_icon else R.drawable.alarm_off_icon)
        // The selected state changes together with the image and description, so all three always
        // agree for the same isOn.
        isSelected = isOn
        contentDescription = ResourceUtils.getString(if (isOn) R.string.alarm_on_message else R.string.alarm_off_message)
    }

    private companion object {
        /**
         * Diameter in dp passed to loadCircular for the profile image.
         */
        const val PROFILE_DIAMETER_DP = 36
    }
}
