/*
 * Drives the column of viewer action buttons (profile, alarm, like, FAQ, coupon, chat) from
 * ViewModels shared through viewModelStoreOwner; init wires click listeners, then accessibility
 * labels, then LiveData observers. The like, coupon, FAQ and chat views live in mutable fields
 * that start on the portrait layout. When the landscape flag arrives, bindLayout inflates the
 * landscape stub once, repoints those fields and shows only one layout, and syncWithViewModels
 * then pushes the current values into the newly pointed views. Observers call methods that read
 * the fields at call time, so later updates follow whichever layout is active, while the profile
 * and alarm views are read only from the portrait layout.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.live.view

import android.content.Context
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.navercorp.android.selective.livecommerceviewer.tools.extension.getStringRes
import com.navercorp.android.selective.livecommerceviewer.tools.extension.dp
import com.navercorp.android.selective.livecommerceviewer.tools.extension.formatCount
import com.navercorp.android.selective.livecommerceviewer.tools.extension.getDimens
import com.navercorp.android.selective.livecommerceviewer.tools.extension.isPositive
import com.navercorp.android.selective.livecommerceviewer.tools.extension.observeLiveData
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setDebouncedClickListener
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setThrottledClickListener
import com.navercorp.android.selective.livecommerceviewer.tools.extension.restartAnimation
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setAlarmStatus
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setVisibleOrGone
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setMargins
import com.navercorp.android.selective.livecommerceviewer.tools.extension.toThumbnailUrl
import com.navercorp.android.selective.livecommerceviewer.tools.glide.ThumbnailType
import com.navercorp.android.selective.livecommerceviewer.tools.glide.loadUrl
import com.navercorp.android.selective.livecommerceviewer.tools.utils.AccessibilityRole
import com.navercorp.android.selective.livecommerceviewer.tools.utils.AccessibilityUtils
import com.navercorp.android.selective.livecommerceviewer.tools.utils.ResourceUtils
import com.navercorp.android.selective.livecommerceviewer.ui.live.viewmodel.CalreDexViewerLiveAlarmViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.live.viewmodel.CalreDexViewerLiveChatViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.live.viewmodel.CalreDexViewerLiveCouponViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.live.viewmodel.CalreDexViewerLiveLikeViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.live.viewmodel.CalreDexViewerLiveViewModel
import databinding.LayoutUserActionLandscapeBinding
import databinding.ViewerLayoutBinding
import resource.R

/**
 * Keeps no data of its own besides view references and the inflated landscape root; every value
 * shown comes from the ViewModels, observed against viewLifecycleOwner.
 */
internal class CalreDexUserActionView(
    private val binding: ViewerLayoutBinding,
    private val viewModelStoreOwner: ViewModelStoreOwner,
    private val viewLifecycleOwner: LifecycleOwner,
) {
    /**
     * Lazy references into the root and the portrait layout; bindLayout never repoints them, so
     * profile and alarm always act on portrait views.
     */
    private val layoutUserAction by lazy { binding.layoutUserAction.root }
    private val layoutUserActionPortrait by lazy {  binding.layoutUserAction.layoutUserActionPortrait.root }
    private val layoutProfile by lazy { binding.layoutUserAction.layoutUserActionPortrait.layoutProfile }
    private val ivProfile by lazy { binding.layoutUserAction.layoutUserActionPortrait.ivProfile }
    private val ivAlarm by lazy { binding.layoutUserAction.layoutUserActionPortrait.ivAlarm }

    /**
     * Root of the inflated landscape layout; null until the first landscape request, then reused
     * because the stub is inflated only on that first request.
     */
    private var landscapeStub: View? = null

    /**
     * These start on the portrait views and are reassigned by bindLayout on each orientation
     * change, so any method that reads them targets the layout bound at call time.
     */
    private var viewStartLike = binding.layoutUserAction.layoutUserActionPortrait.viewStartLike
    private var tvLikeCount = binding.layoutUserAction.layoutUserActionPortrait.tvLikeCount
    private var viewLottieBottomLike = binding.layoutUserAction.layoutUserActionPortrait.viewLottieBottomLike
    private var ivFaq = binding.layoutUserAction.layoutUserActionPortrait.ivFaq
    private var ivFaqDot = binding.layoutUserAction.layoutUserActionPortrait.ivFaqDot
    private var ivCoupon = binding.layoutUserAction.layoutUserActionPortrait.ivCoupon
    private var tvCouponCount = binding.layoutUserAction.layoutUserActionPortrait.tvCouponCount
    private var ivStartChat = binding.layoutUserAction.layoutUserActionPortrait.ivStartChat


    private val context: Context
        get() = layoutUserAction.context


    /**
     * ViewModelProvider returns the instance already stored for this class in the same owner, so
     * these share state with anything else using that owner; lazy defers each lookup to first use,
     * at the latest in observeViewModels during init.
     */
    private val liveViewModel by lazy {
        ViewModelProvider(viewModelStoreOwner).get(CalreDexViewerLiveViewModel::class.java)
    }
    private val liveChatViewModel by lazy {
        ViewModelProvider(viewModelStoreOwner).get(CalreDexViewerLiveChatViewModel::class.java)
    }
    private val userActionViewModel by lazy {
        ViewModelProvider(viewModelStoreOwner).get(CalreDexViewerLiveLikeViewModel::class.java)
    }
    private val liveAlarmViewModel by lazy {
        ViewModelProvider(viewModelStoreOwner).get(CalreDexViewerLiveAlarmViewModel::class.java)
    }
    private val couponViewModel by lazy {
        ViewModelProvider(viewModelStoreOwner).get(CalreDexViewerLiveCouponViewModel::class.java)
    }


    // 초기화
    init {
        // Listeners and accessibility are set on the portrait views before observers start, so any
        // value an observer delivers lands on views that are already wired.
        setUpClickListeners()
        setUpAccessibility()
        observeViewModels()
    }

    /**
     * Runs inside with(ivProfile), so the first getStringRes call applies to the profile
     * image.
     */
    private fun setUpAccessibility() = with(ivProfile) {
        // 프로필 이미지
        contentDescription = getStringRes(R.string.profile_description)
        AccessibilityUtils.setAccessibility(
            this,
            AccessibilityRole.BUTTON,
            R.string.profile_click_hint
        )

        // 좋아요
        tvLikeCount.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        // tvLikeCount is hidden from accessibility just above; the count is spoken instead through
        // viewStartLike's contentDescription, which updateLikeCount rewrites.
        AccessibilityUtils.setAccessibility(
            viewStartLike,
            AccessibilityRole.BUTTON,
            R.string.like_click_hint
        )

        // FAQ
        ivFaq.contentDescription = ivFaq.getStringRes(R.string.faq_description)
        AccessibilityUtils.setAccessibility(
            ivFaq,
            AccessibilityRole.BUTTON,
            R.string.faq_click_hint
        )

        // 쿠폰받기,쿠폰갯수
        AccessibilityUtils.setAccessibility(
            ivCoupon,
            AccessibilityRole.BUTTON,
            R.string.coupon_click_hint
        )
        // Same pattern as the like count: setCouponIcon writes the count into ivCoupon's
        // contentDescription, so the badge itself stays silent.
        tvCouponCount.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO

        // 채팅방 진입하기
        ivStartChat.contentDescription = ivStartChat.context.getString(R.string.start_chat_description)
        AccessibilityUtils.setAccessibility(
            ivStartChat,
            AccessibilityRole.BUTTON,
            R.string.start_chat_click_hint
        )
    }

    // LiveData 기반 UI 연결
    private fun observeViewModels() {
        with(liveViewModel) {
            // The profile observers target portrait-only views and are not replayed by
            // syncWithViewModels; isLandscape is what triggers rebinding and re-syncing.
            observeLiveData(isProfileVisible(), viewLifecycleOwner, ::updateProfileVisibility)
            observeLiveData(profileImageUrl(), viewLifecycleOwner, ::loadProfileImage)
            observeLiveData(isLandscape(), viewLifecycleOwner, ::updateOrientationLayout)
            observeLiveData(isFaqVisible(), viewLifecycleOwner, ::updateFaqVisibility)
            observeLiveData(isFaqDotVisible(), viewLifecycleOwner, ::updateFaqDotVisibility)
            observeLiveData(isUserActionVisible(), viewLifecycleOwner, ::updateUserActionVisibility)
        }
        with(userActionViewModel) {
            observeLiveData(likeButtonVisible, viewLifecycleOwner, ::updateLikeVisibility)
            // The lambda reads viewLottieBottomLike when it runs, so the animation restarts in
            // whichever layout is bound; the trigger's value itself is ignored.
            observeLiveData(likeTrigger, viewLifecycleOwner) { viewLottieBottomLike.restartAnimation() }
            observeLiveData(likeCount, viewLifecycleOwner, ::updateLikeCount)
        }
        with(liveChatViewModel) {
            observeLiveData(isStartChatVisible, viewLifecycleOwner, ::updateStartChatVisibility)
        }
        with(liveAlarmViewModel) {
            // The bound reference captures ivAlarm once, which matches the rest of the code
            // because ivAlarm is never repointed.
            observeLiveData(alarmEnabledLive, viewLifecycleOwner, ivAlarm::setAlarmStatus)
        }
        with(couponViewModel) {
            observeLiveData(couponCount, viewLifecycleOwner, ::setCouponIcon)
            observeLiveData(couponVisible, viewLifecycleOwner, ::setCouponIconVisibility)
        }
    }

    // 각 UI의 클릭 처리
    private fun setUpClickListeners() {
        // Listeners go on whatever the fields point at when this runs: portrait views at init,
        // landscape views when bindLayout calls it after the first inflate.
        with(binding) {
            // 프로필
            ivProfile.setDebouncedClickListener {
                liveAlarmViewModel.alarmHelper.onProfileClick()
            }
            // 알림
            ivAlarm.setThrottledClickListener(1000L) {
                liveAlarmViewModel.onAlarmClicked()
            }

            // 좋아요
            viewStartLike.setOnClickListener {
                userActionViewModel.onLikeButtonClicked()
            }

            // FAQ
            ivFaq.setDebouncedClickListener {
                liveViewModel.onFaqClick()
            }

            // coupon
            ivCoupon.setDebouncedClickListener {
                couponViewModel.onAllCouponButtonClicked()
            }

            // 채팅방 시작
            ivStartChat.setDebouncedClickListener {
                liveChatViewModel.onClickWriteChat()
            }
        }
    }

    // 뷰 스텁 초기화 및 요소 재할당 (inflate & re-bind)
    private fun bindLayout(isLandscape: Boolean)
    {
        // True only on the first call with isLandscape set: calls with true, false, true give
        // firstInflate true, false, false.
        val firstInflate = landscapeStub == null && isLandscape
        if (firstInflate)
        {
            landscapeStub = binding.layoutUserAction.viewStubUserActionLandscape.inflate()
        }

        // ✅ inflate + 오브젝트 재바인딩
        val layoutLandscape = landscapeStub ?: return

        // Reached only once the stub exists; a portrait request before any landscape one returns
        // above, leaving the initial portrait fields untouched.
        layoutUserActionPortrait.setVisibleOrGone(!isLandscape)
        layoutLandscape.setVisibleOrGone(isLandscape)

        val portrait = binding.layoutUserAction.layoutUserActionPortrait
        // The binding is rebuilt from the same inflated root on every call; it only looks up the
        // existing child views.
        val landscape = LayoutUserActionLandscapeBinding.bind(layoutLandscape)

        viewStartLike = if (isLandscape) landscape.viewStartLike else portrait.viewStartLike
        viewLottieBottomLike = if (isLandscape) landscape.viewLottieBottomLike else portrait.viewLottieBottomLike
        tvLikeCount = if (isLandscape) landscape.tvLikeCount else portrait.tvLikeCount
        ivCoupon = if (isLandscape) landscape.ivCoupon else portrait.ivCoupon
        tvCouponCount = if (isLandscape) landscape.tvCouponCount else portrait.tvCouponCount
        ivFaq = if (isLandscape) landscape.ivFaq else portrait.ivFaq
        ivFaqDot = if (isLandscape) landscape.ivFaqDot else portrait.ivFaqDot
        ivStartChat = if (isLandscape) landscape.ivStartChat else portrait.ivStartChat

        // Portrait views were wired in init and keep their listeners, so only the first landscape
        // inflate needs setup; later switches just repoint the fields.
        if (firstInflate) {
            setUpClickListeners()
            setUpAccessibility()
        }
    }

    // 뷰 상태를 ViewModel 값으로 동기화
    private fun syncWithViewModels() {
        // After bindLayout repoints the fields, the new views have not received the LiveData
        // values, because observers fire on value changes and not on a field swap; this replays
        // the current values and skips any that are still null.
        with(liveViewModel) {
            isFaqVisible().value?.let(::updateFaqVisibility)
            isFaqDotVisible().value?.let(::updateFaqDotVisibility)
        }
        with(userActionViewModel) {
            likeCount.value?.let(::updateLikeCount)
            likeButtonVisible.value?.let(::updateLikeVisibility)
        }
        with(liveChatViewModel)
        {
            isStartChatVisible.value?.let(::updateStartChatVisibility)
        }

         with(couponViewModel) {
           // couponCount's value is converted with toInt() before it reaches setCouponIcon, which
           // takes an Int.
           couponCount.value?.let { setCouponIcon(it.toInt()) }
           couponVisible.value?.let(::setCouponIconVisibility)
        }
    }

    // 방향 전환 (portrait, landscape)
    private fun updateOrientationLayout(isLandscape: Boolean) {
        // Fields must be repointed before syncing, or the values would be pushed into the hidden
        // layout.
        bindLayout(isLandscape)
        syncWithViewModels()
        // The end and bottom margins from dimens are applied again on each orientation change, in
        // two separate setMargins calls.
        layoutUserAction.setMargins(
            end = layoutUserAction.context.getDimens(R.dimen.user_action_end_margin)
        )
        layoutUserAction.setMargins(
            bottom = layoutUserAction.context.getDimens(R.dimen.user_action_bottom_margin)
        )
    }

    // 쿠폰 개수
    private fun setCouponIcon(count: Int) = with(tvCouponCount) {
        // With a count of 3 the badge shows "3"; the background and end margin (dp(6) or dp(2))
        // switch on count.isPositive(), and the count also goes into ivCoupon's description.
        text = count.toString()
        setBackgroundResource(
            if (count.isPositive()) R.drawable.bg_coupon_count else R.drawable.bg_coupon_count_empty
        )
        setMargins(end = if (count.isPositive()) dp(6) else dp(2))
        ivCoupon.contentDescription = ResourceUtils.getFormattedString(R.string.coupon_count_description, count)
    }

    // 쿠폰 영역 전체 가시성
    private fun setCouponIconVisibility(visible: Boolean) {
        // The icon and its badge follow the same flag, so they are always shown or hidden
        // together.
        ivCoupon.setVisibleOrGone(visible)
        tvCouponCount.setVisibleOrGone(visible)
    }

    // FAQ dot 가시성
    private fun updateFaqDotVisibility(visible: Boolean) = ivFaqDot.setVisibleOrGone(visible)

    // FAQ 아이콘 가시성
    private fun updateFaqVisibility(visible: Boolean) = ivFaq.setVisibleOrGone(visible)

    // 채팅방 진입 버튼 가시성
    private fun updateStartChatVisibility(visible: Boolean) = ivStartChat.setVisibleOrGone(visible)

    // 프로필 영역 가시성
    private fun updateProfileVisibility(visible: Boolean) = layoutProfile.setVisibleOrGone(visible)

    // 전체 유저 액션 영역 가시성
    private fun updateUserActionVisibility(visible: Boolean) = layoutUserAction.setVisibleOrGone(visible)

    // 프로필 이미지 로딩
    private fun loadProfileImage(url: String) = ivProfile.run {
        // The placeholder is set first, so an empty url leaves it in place and a previous profile
        // image is replaced before a new load.
        setImageResource(R.drawable.profile_placeholder)
        // Only a non-empty url is converted to a SQUARE_SMALL thumbnail url and loaded.
        if (url.isNotEmpty()) loadUrl(url.toThumbnailUrl(ThumbnailType.SQUARE_SMALL))
    }

    // 좋아요 영역 가시성
    private fun updateLikeVisibility(visible: Boolean) = with(binding) {

        // The button and its count are shown or hidden together on whichever layout the fields
        // currently point at.
        viewStartLike.setVisibleOrGone(visible)
        tvLikeCount.setVisibleOrGone(visible)
    }
    // 좋아요 개수
    private fun updateLikeCount(count: Long) = with(tvLikeCount)
    {
        text = formatCount(count, this@CalreDexUserActionView.context, 1000000L)
        // The raw count, not the formatted text, goes into the like button's description, since
        // tvLikeCount is excluded from accessibility.
        viewStartLike.contentDescription = ResourceUtils.getFormattedString(R.string.like_count_description, count)
    }
}
