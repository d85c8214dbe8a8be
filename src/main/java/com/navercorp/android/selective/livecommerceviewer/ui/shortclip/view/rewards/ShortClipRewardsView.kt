/*
 * Inflates a rewards overlay from a stub in the short clip layout and mirrors the state of two
 * view models onto it. The view models are taken from the fragment's own ViewModelStore.
 * Construction runs initView and then initObservers. Every observer callback reaches the overlay
 * through requireBinding, so the stub must be inflated before any LiveData value arrives. The
 * overlay's clicks send analytics events and either start login or open a reward result dialog.
 * Modal web view states trigger a product rewards request. Reward type emissions play a one-shot
 * Lottie file and then swap in a looping one.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.shortclip.view.rewards

import analytics.AnalyticsEvent

import android.animation.Animator
import android.content.Context

import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.ViewModelStoreOwner

import app.ui.animation.NoOpAnimatorListener

import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieDrawable
import com.airbnb.lottie.LottieListener

import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkConfigsManager
import com.navercorp.android.selective.livecommerceviewer.data.shortclip.model.rewards.ShortClipRewardResult
import com.navercorp.android.selective.livecommerceviewer.tools.LayerLogger
import com.navercorp.android.selective.livecommerceviewer.tools.extension.observeLiveData
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setDebouncedClickListener
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setVisible
import com.navercorp.android.selective.livecommerceviewer.ui.common.base.CalreDexViewerBaseFragment
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview.ModalWebViewRequestInfo
import com.navercorp.android.selective.livecommerceviewer.ui.common.product.ExternalProductBannerItem
import com.navercorp.android.selective.livecommerceviewer.ui.common.product.ExternalProductItem
import com.navercorp.android.selective.livecommerceviewer.ui.common.product.ProductViewHolder
import com.navercorp.android.selective.livecommerceviewer.ui.shortclip.viewmodel.ShortClipRewardsViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.shortclip.viewmodel.ShortClipViewModel

import logging.Logger

import rewards.ShortClipRewardType as RewardType

import databinding.ShortClipBinding
import databinding.ShortClipRewardsBinding

/**
 * Holds no state of its own beyond the inflated binding; everything shown comes from the observed
 * LiveData.
 */
internal class ShortClipRewardsView(
    private val fragment: CalreDexViewerBaseFragment,
    private val shortClipBinding: ShortClipBinding,
) {
    companion object {
        private val TAG = ShortClipRewardsView::class.java.simpleName
    }

    /**
     * Stays null until initView inflates the stub; requireBinding throws while it is null.
     */
    private var binding: ShortClipRewardsBinding? = null

    /**
     * The cast targets the same fragment as the one below, so both view models live in one store
     * and are shared with any other code that uses this fragment's store.
     */
    private val rewardsOwner by lazy(LazyThreadSafetyMode.NONE) {
        fragment as ViewModelStoreOwner
    }

    private val shortClipOwner by lazy(LazyThreadSafetyMode.NONE) {
        fragment as ViewModelStoreOwner
    }

    /**
     * Created on first access, which happens while observers are registered in init.
     */
    private val rewardsViewModel: ShortClipRewardsViewModel by fragment.createViewModelLazy(
        ShortClipRewardsViewModel::class, { rewardsOwner.viewModelStore }
    )

    private val shortClipViewModel: ShortClipViewModel by fragment.createViewModelLazy(
        ShortClipViewModel::class, { shortClipOwner.viewModelStore }
    )

    /**
     * initView must run first because observers registered on a started lifecycle can deliver
     * values right away, and every callback needs the binding.
     */
    init {
        initView()
        initObservers()
    }

    /**
     * A null result shows nothing; otherwise a new dialog is shown on the parent fragment manager
     * under TAG.
     */
    private fun showRewardResult(result: ShortClipRewardResult?) {
        result?.let { ExtraAuthority.newInstance(it).show(fragment.parentFragmentManager, TAG) }
    }

    /**
     * Only a success listener is added, so a failed load never runs the task. The listener removes
     * itself on the first result so the task runs at most once per call, and a null composition is
     * skipped.
     */
    private fun loadComposition(context: Context, file: String, task: (LottieComposition) -> Unit) {
        val lottieTask = LottieCompositionFactory.fromAsset(context, file)
        lottieTask.addListener(object : LottieListener<LottieComposition> {
            override fun onResult(result: LottieComposition?) {
                lottieTask.removeListener(this)
                result?.let { task.invoke(it) }
            }
        })
    }

    /**
     * All observers use viewLifecycleOwner, which throws if the fragment has no view yet, so this
     * view must be built after the fragment's view exists.
     */
    private fun initObservers() {
        observeLiveData(
            shortClipViewModel.modalWebViewState,
            fragment.viewLifecycleOwner,
            ::requestProductRewards
        )

        // rewards
        observeLiveData(
            rewardsViewModel.getVisibleLive(),
            fragment.viewLifecycleOwner,
            ::setShortClipRewardsViewVisibility
        )
        observeLiveData(
            rewardsViewModel.getPageViewEnabledLive(),
            fragment.viewLifecycleOwner,
            ::setRewardsLoginIconVisibility
        )
        observeLiveData(
            rewardsViewModel.getPageViewFinishedLive(),
            fragment.viewLifecycleOwner,
            ::setWatchingPointIconVisibility
        )
        observeLiveData(
            rewardsViewModel.productClickFinishedLive,
            fragment.viewLifecycleOwner,
            ::setProductPointIconVisibility
        )
        observeLiveData(
            rewardsViewModel.getPageViewInfoVisibleLive(),
            fragment.viewLifecycleOwner,
            ::setWatchingRewardCompleteVisibility
        )
        observeLiveData(
            rewardsViewModel.getProductClickVisibleLive(),
            fragment.viewLifecycleOwner,
            ::setProductRewardCompleteVisibility
        )
        rewardsViewModel.getProductClickCountLive().observe(fragment.viewLifecycleOwner) { count ->
            setProductClickCount(count)
        }
        rewardsViewModel.getPageViewCountLive().observe(fragment.viewLifecycleOwner) { count ->
            setPageViewCount(count)
        }
        // Each emission calls playRewardAnimation, which adds new listeners to the chosen
        // animation view every time.
        rewardsViewModel.getRewardTypeLive().observe(fragment.viewLifecycleOwner) { type ->
            playRewardAnimation(type)
        }

    }

    private fun initView() = with(shortClipBinding) {
        // A ViewStub can be inflated only once, so the guard keeps a second call from inflating it
        // again.
        if (binding == null) {
            binding = ShortClipRewardsBinding.bind(rewardsStub.inflate()).apply {
                ivRewardsNaverLogin.setDebouncedClickListener {
                    LayerLogger.sendEvent(AnalyticsEvent.LIVE_SHORT_CLIP_REWARD_LOGIN)
                    ShoppingLiveViewerSdkConfigsManager.login(fragment, -1)
                }
                clRewardsWatching.setDebouncedClickListener {
                    LayerLogger.sendEvent(AnalyticsEvent.LIVE_SHORT_CLIP_REWARD_WATCH)
                    showRewardResult(rewardsViewModel.getPageViewResult())
                }
                clRewardsProduct.setDebouncedClickListener {
                    LayerLogger.sendEvent(AnalyticsEvent.LIVE_SHORT_CLIP_REWARD_PRODUCT)
                    showRewardResult(rewardsViewModel.getProductClickResult())
                }
            }
        }
    }

    /**
     * Example: PRODUCT_CLICK picks lottieProduct. It loads product_point.json, sets it after 2000
     * ms, plays it once, then loads product.json and loops it forever.
     */
    private fun playRewardAnimation(type: RewardType) {
        val binding = requireBinding()
        val lottieViewPoint = when (type) {
            RewardType.PAGE_VIEW -> binding.lottieViewPoint
            RewardType.PRODUCT_CLICK -> binding.lottieProduct
        }
        val initFile = when (type) {
            RewardType.PAGE_VIEW -> "rewards/view_point.json"
            RewardType.PRODUCT_CLICK -> "rewards/product_point.json"
        }
        val loopFile = when (type) {
            RewardType.PAGE_VIEW -> "rewards/view.json"
            RewardType.PRODUCT_CLICK -> "rewards/product.json"
        }
        // Zero repeats makes the intro composition end, which is what triggers the switch to the
        // loop file.
        lottieViewPoint.repeatCount = 0
        // The flag ensures the switch happens only after a real start. Animator also calls
        // onAnimationEnd after a cancel, and the reset in onAnimationCancel keeps a cancelled
        // intro from moving on to the loop.
        lottieViewPoint.addAnimatorListener(object : NoOpAnimatorListener() {
            var started = false
            override fun onAnimationStart(animation: Animator) {
                started = true
            }

            override fun onAnimationCancel(animation: Animator) {
                started = false
            }

            override fun onAnimationEnd(animation: Animator) {
                if (started.not()) return
                // Removed before loading the loop so that later end events on this view do not
                // reload it.
                lottieViewPoint.removeAnimatorListener(this)
                loadComposition(lottieViewPoint.context, loopFile) { composition ->
                    lottieViewPoint.repeatCount = LottieDrawable.INFINITE
                    // Setting the composition fires the loaded listener below, which starts the
                    // looping playback.
                    lottieViewPoint.post { lottieViewPoint.setComposition(composition) }
                }
            }
        })
        // Fires for every composition set on the view, so it starts both the intro and the loop.
        lottieViewPoint.addLottieOnCompositionLoadedListener {
            lottieViewPoint.playAnimation()
        }
        loadComposition(lottieViewPoint.context, initFile) { composition ->
            val delay = if (type == RewardType.PRODUCT_CLICK) 2000L else 0L
            lottieViewPoint.postDelayed({ lottieViewPoint.setComposition(composition) }, delay)
        }
    }

    /**
     * Marks the product request as in progress before gathering product display values from the
     * short clip view model.
     */
    private fun requestProductRewards(info: ModalWebViewRequestInfo) {
        rewardsViewModel.setProductRequesting(true)
        try {
            val ids = shortClipViewModel.productItems.value?.map {
                // The non-null assertion throws for any item of another type or without a display
                // value. The catch below then logs the error, and no request is sent for the whole
                // list.
                when (it) {
                    is ExternalProductBannerItem -> it.productInfo?.productItemDisplay
                    is ExternalProductItem -> it.productInfo?.productItemDisplay
                    is ProductViewHolder -> it.productInfo?.productItemDisplay
                    else -> null
                }!!
            }
            // A missing or empty product list returns without making a request.
            if (ids.isNullOrEmpty()) return
            rewardsViewModel.requestProductRewards(
                info.url,
                shortClipViewModel.shortClipResult.value?.banner?.link,
                ids
            )
        } catch (e: Throwable) {
            // Any failure, including from the view model's request, is logged rather than allowed
            // to crash the observer.
            Logger.e(TAG, "$TAG > initObservers()", e)
        }
    }

    /**
     * A null count is rendered as the text "null", because toString on a null Int? gives that
     * string.
     */
    private fun setPageViewCount(count: Int?) {
        val binding = requireBinding()
        binding.pageViewCount.text = count.toString()
    }

    private fun setRewardsLoginIconVisibility(visible: Boolean) {
        val binding = requireBinding()
        binding.ivRewardsNaverLogin.setVisible(visible)
    }

    /**
     * Toggles the overlay root, hiding or showing every rewards element at once.
     */
    private fun setShortClipRewardsViewVisibility(visible: Boolean) {
        val binding = requireBinding()
        binding.root.setVisible(visible)
    }

    private fun setWatchingPointIconVisibility(visible: Boolean) {
        val binding = requireBinding()
        binding.clRewardsWatching.setVisible(visible)
    }

    private fun setWatchingRewardCompleteVisibility(visible: Boolean) {
        val binding = requireBinding()
        binding.ivRewardsWatchingPointComplete.setVisible(visible)
    }

    private fun setProductClickCount(count: Int?) {
        val binding = requireBinding()
        binding.productClickCount.text = count.toString()
    }

    private fun setProductPointIconVisibility(visible: Boolean) {
        val binding = requireBinding()
        binding.clRewardsProduct.setVisible(visible)
    }

    private fun setProductRewardCompleteVisibility(visible: Boolean) {
        val binding = requireBinding()
        binding.ivRewardsProductPointComplete.setVisible(visible)
    }

    /**
     * Throws NullPointerException if called before initView has inflated the stub.
     */
    private fun requireBinding(): ShortClipRewardsBinding = binding!!
}
