/*
 * Connects a product option screen to its view model. It stacks four adapters in one RecyclerView:
 * option groups, supplementary option groups, completed option items and delivery info. Their
 * callbacks become view-model calls, and the view model's LiveData streams drive the purchase bar,
 * error layout, loading view and snackbar. All wiring happens at construction: the list and click
 * listeners are set up first, then the observers are registered. Closing, finishing and opening
 * web modals are passed to the fragment host.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.product.detail

import androidx.appcompat.widget.AppCompatEditText
import androidx.core.view.doOnPreDraw
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.ConcatAdapter
import analytics.AnalyticsEvent
import analytics.ClickArea
import com.navercorp.android.selective.livecommerceviewer.data.common.model.ToastMessage
import com.navercorp.android.selective.livecommerceviewer.data.common.model.product.detail.DeliveryFeePayType
import com.navercorp.android.selective.livecommerceviewer.data.common.model.product.detail.ProductDetailPopups
import com.navercorp.android.selective.livecommerceviewer.tools.ClickLogger
import com.navercorp.android.selective.livecommerceviewer.tools.extension.dpToPx
import com.navercorp.android.selective.livecommerceviewer.tools.extension.formatWithCommas
import com.navercorp.android.selective.livecommerceviewer.tools.extension.observeLiveData
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setDebouncedClickListener
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setOnSafeClickListener
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setVisible
import com.navercorp.android.selective.livecommerceviewer.tools.utils.ResourceUtils
import databinding.ProductDetailBinding
import app.zaltania.option.ApiErrorInfo
import app.zaltania.option.DisplayOptionGroupInfo
import app.zaltania.option.DisplayOptionItemInfo
import app.zaltania.option.ProductOptionCompleteInfo
import app.zaltania.option.calculateTotalPrice
import resources.ChatStrings

class CalreDexViewerProductDetailViewController(
    private val binding: ProductDetailBinding,
    private val lifecycleOwner: LifecycleOwner,
    private val productDetailViewModel: ProductDetailViewModel,
    private val iCalreDexViewerProductDetailFragment: ProductDetailFragmentHost,
) {
    /**
     * ConcatAdapter shows its children's items in the order they are added in initView. Option
     * groups come first and delivery info last, and the positions scanned in isShowKeyboard run
     * across all four.
     */
    private val adapter = ConcatAdapter()

    /**
     * Each lambda below turns an adapter event into a single view-model call, so the adapters
     * never see the view model.
     */
    private val onOptionSelected: (DisplayOptionItemInfo) -> Unit = {
        selectOption(it)
    }

    /**
     * A count change in the main option group resets selections from the given position; a null
     * position is passed on unchanged.
     */
    private val onOptionCountChanged: (Int?) -> Unit = {
        resetOptionSelections(it)
    }

    /**
     * The supplementary adapter's item callback goes to productDetailViewModel.onOptionSelected,
     * not to the selectOption call that the main group uses.
     */
    private val onOptionRemoved: (DisplayOptionItemInfo) -> Unit = { option ->
        onSecondaryOptionSelected(option)
    }

    private val onSecondaryCountChanged: (Int?) -> Unit = { count ->
        setSelectedOptionPosition(count)
    }

    private val onOptionIdsChanged: (List<Long>) -> Unit = { ids ->
        productDetailViewModel.selectOptionIds(ids)
    }

    private val onOptionIdsAndPosition: (List<Long>, Int) -> Unit = { ids, position ->
        productDetailViewModel.changeOptionRange(ids, position)
    }

    /**
     * OptionGroupAdapter is used twice with different callbacks, so the view model tells main and
     * supplementary events apart only by which lambda fires.
     */
    private val optionChangeListeners = OptionGroupAdapter(
        onOptionSelected,
        onOptionCountChanged
    )

    private val supplementOptionListeners = OptionGroupAdapter(
        onOptionRemoved,
        onSecondaryCountChanged
    )

    private val optionIdListeners = OptionItemAdapter(
        onOptionIdsChanged,
        onOptionIdsAndPosition
    )

    /**
     * The delivery adapter's boolean becomes a pay type: true gives PREPAID, false gives COLLECT.
     */
    private val purchaseTypeListener = DeliveryInfoAdapter { isGift ->
        productDetailViewModel.setGiftInfo(if (isGift) DeliveryFeePayType.PREPAID else DeliveryFeePayType.COLLECT)
    }

    /**
     * initView runs first so the RecyclerView has its adapters and the buttons have their
     * listeners before any observer pushes a value.
     */
    init {
        initView()
        bindObservers()
    }

    /**
     * Every observer is tied to lifecycleOwner. Separate boolean streams control the purchase,
     * cart and gift buttons, the cart/gift layout and the divider, so each view keeps whatever its
     * own stream emitted last.
     */
    private fun bindObservers() = with(productDetailViewModel) {
        observeLiveData(getOptionItemsLive(), lifecycleOwner, ::bindOptionGroup)
        observeLiveData(getCompleteOptionInfosLive(), lifecycleOwner, ::bindOptionComplete)
        observeLiveData(getQuantityItemsLive(), lifecycleOwner, ::bindSupplementOptionGroup)
        observeLiveData(getOptionListLive(), lifecycleOwner, ::bindProductDelivery)
        observeLiveData(getPriceLive(), lifecycleOwner, ::setVisibilityPurchaseCartGift)
        observeLiveData(getGiftUrlLive(), lifecycleOwner, ::openWebModal)
        observeLiveData(getSnackBarLive(), lifecycleOwner, ::showSnackBar)
        observeLiveData(getLoadingLive(), lifecycleOwner, ::showLoading)
        observeLiveData(getDialogLive(), lifecycleOwner, ::showErrorLayout)
        observeLiveData(getPurchaseEnabled(), lifecycleOwner, ::showPurchaseButton)
        observeLiveData(getCartEnabled(), lifecycleOwner, ::showCartButton)
        observeLiveData(getOptionEnabledLive(), lifecycleOwner, ::showLayoutCartGift)
        observeLiveData(getGiftEnabled(), lifecycleOwner, ::showGiftButton)
        observeLiveData(getBottomMargin(), lifecycleOwner, ::setPaddingTvCartLeftAndTvGiftRight)
        observeLiveData(getDetailLoadedLive(), lifecycleOwner, ::onChangeOutOfStock)
        observeLiveData(getReadyLive(), lifecycleOwner, ::enableLayoutPurchase)
        observeLiveData(getButtonEnabled(), lifecycleOwner, ::showCartGiftDivider)
        observeLiveData(getOptionLoadingLive(), lifecycleOwner, ::isShowKeyboard)
        // The finish event's value is ignored: any emission asks the host to finish.
        observeLiveData(getFinishEventLive(), lifecycleOwner) { iCalreDexViewerProductDetailFragment.finishOption() }
    }

    private fun initView() {
        with(binding) {
            adapter.addAdapter(optionChangeListeners)
            adapter.addAdapter(supplementOptionListeners)
            adapter.addAdapter(optionIdListeners)
            adapter.addAdapter(purchaseTypeListener)
            rvListProductDetail.adapter = adapter
            // With no item animator, list updates apply straight away without change animations.
            rvListProductDetail.itemAnimator = null
            rvListProductDetail.addItemDecoration(SpacingItemDecoration(12.dpToPx()))
            rvListProductDetail.layoutManager = ProductDetailLayoutManager(binding.root.context)

            // doOnPreDraw runs once, just before the next draw, and asks the list for one more
            // layout pass at that moment.
            setupRecyclerViewPreDraw()

            ivBack.setOnSafeClickListener {
                ClickLogger.logClick(ClickArea.LIVE_OPTION_BACK, AnalyticsEvent.LIVE_LIVE_REPLAY_OPTION_BACK)
                iCalreDexViewerProductDetailFragment.closeOptions()
            }

            // Purchase, cart, gift and price-info clicks are debounced, while the back button uses
            // a safe click listener. Each handler logs the click before it acts.
            layoutPurchase.tvPurchase.setDebouncedClickListener {
                ClickLogger.logClick(ClickArea.LIVE_OPTION_BUY, AnalyticsEvent.LIVE_LIVE_REPLAY_OPTION_BUY)
                productDetailViewModel.onPurchaseButtonClicked()
            }

            layoutPurchase.tvCart.setDebouncedClickListener {
                ClickLogger.logClick(ClickArea.LIVE_OPTION_CART, AnalyticsEvent.LIVE_LIVE_REPLAY_OPTION_CART)
                productDetailViewModel.onCartButtonClicked()
            }

            layoutPurchase.tvGift.setDebouncedClickListener {
                ClickLogger.logClick(ClickArea.LIVE_OPTION_GIFT, AnalyticsEvent.LIVE_LIVE_REPLAY_OPTION_GIFT)
                productDetailViewModel.onGiftButtonClicked()
            }

            layoutPurchase.ivTotalPriceInfo.setDebouncedClickListener {
                ClickLogger.logClick(ClickArea.LIVE_OPTION_PRICE_MORE, AnalyticsEvent.LIVE_LIVE_REPLAY_OPTION_PRICE_MORE)
                // The price info popup is anchored to the total price text.
                ProductDetailPopups.PriceInfoPopup.show(layoutPurchase.tvTotalPrice)
            }
        }
    }

    // When the keyboard is hidden, input fields in the list lose their focus
    private fun isShowKeyboard(isLoading: Boolean) {
        if (isLoading) {
            return
        } else {
            // findViewHolderForAdapterPosition only finds holders that are currently laid out.
            // Positions off screen give null, and the safe calls skip them, so only visible edit
            // fields are cleared.
            repeat(adapter.itemCount + 1) { index ->
                binding.rvListProductDetail.findViewHolderForAdapterPosition(index)
                    ?.itemView?.findViewById<AppCompatEditText?>(ChatStrings.IdResIds.optionEditText)?.clearFocus()
            }
        }
    }

    /**
     * True shows the out-of-stock label and hides the count and price; false does the opposite.
     */
    private fun onChangeOutOfStock(isChange: Boolean) {
        setOutOfStockVisibility(isChange)
        setProductCountAndPriceVisibility(!isChange)
    }

    /**
     * The padding from the view model goes on the outer edges, the left of cart and the right of
     * gift. Inner edges get 16dp and the top and bottom get 12dp. For example, padding 40 gives
     * cart (40, 12dp, 16dp, 12dp) and gift (16dp, 12dp, 40, 12dp).
     */
    private fun setPaddingTvCartLeftAndTvGiftRight(padding: Int) {
        val vertical = 12.dpToPx()
        val horizontal = 16.dpToPx()

        binding.layoutPurchase.tvCart.setPadding(padding, vertical, horizontal, vertical)
        binding.layoutPurchase.tvGift.setPadding(horizontal, vertical, padding, vertical)
    }

    fun setupRecyclerViewPreDraw() {
        binding.rvListProductDetail.doOnPreDraw {
            binding.rvListProductDetail.requestLayout()
        }
    }

    private fun openWebModal(url: String) {
        iCalreDexViewerProductDetailFragment.showWebModal(url)
    }

    /**
     * When disabled, the purchase bar is drawn at half opacity; this method does not block its
     * clicks.
     */
    private fun enableLayoutPurchase(isEnable: Boolean) = with(binding) {
            layoutPurchase.root.alpha = if (isEnable) 1.0f else 0.5f
    }
    private fun resetOptionSelections(position: Int?) {
        productDetailViewModel.resetOptionSelections(position)
    }
    private fun selectOption(option: DisplayOptionItemInfo) {
        productDetailViewModel.selectOption(option)
    }

    private fun setSelectedOptionPosition(position: Int?) {
        productDetailViewModel.setSelectedOptionPosition(position)
    }

    private fun onSecondaryOptionSelected(option: DisplayOptionItemInfo) {
        productDetailViewModel.onOptionSelected(option)
    }

    private fun bindOptionGroup(options: List<DisplayOptionGroupInfo>) {
        optionChangeListeners.submitList(options)
    }

    private fun bindProductDelivery(deliveryInfo: List<DeliveryInfo>) {
        purchaseTypeListener.submitList(deliveryInfo)
    }

    /**
     * The list may be null, and it is handed to the adapter as it is.
     */
    private fun bindSupplementOptionGroup(options: List<DisplayOptionGroupInfo>?) {
        supplementOptionListeners.submitList(options)
    }

    /**
     * Count and price are both rebuilt from the full list on every emission. For quantities 2 and
     * 3 the count is 5. The price is the Long sum of each item's calculateTotalPrice. An empty
     * list shows a count of 0 and a price of 0.
     */
    private fun bindOptionComplete(completeOptionInfos: List<ProductOptionCompleteInfo>) {
        optionIdListeners.submitList(completeOptionInfos)
        var totalProductCount = 0
        completeOptionInfos.forEach {
            totalProductCount += it.quantity
        }
        // "%,d" adds the default locale's grouping separators, so 1234 becomes "1,234" in an
        // English locale.
        binding.layoutPurchase.tvProductCount.text = ResourceUtils.getString(ChatStrings.StringResIds.productCountFormat, String.format("%,d", totalProductCount))

        var totalPriceValue = 0L
        completeOptionInfos.forEach {
            totalPriceValue += it.calculateTotalPrice()
        }
        // The price total is summed in a Long before it is formatted with commas.
        binding.layoutPurchase.tvTotalPrice.text = ResourceUtils.getString(ChatStrings.StringResIds.totalPriceFormat, totalPriceValue.formatWithCommas())
    }

    private fun setVisibilityPurchaseCartGift(isVisibility: Boolean) {
        binding.groupPurchase.setVisible(isVisibility)
    }

    private fun showCartButton(isVisibility: Boolean) {
        binding.layoutPurchase.tvCart.setVisible(isVisibility)
    }

    private fun showCartGiftDivider(isVisibility: Boolean) {
        binding.layoutPurchase.ivCartDivider.setVisible(isVisibility)
    }

    /**
     * Title and message are set even when the layout stays hidden. The retry button shows only if
     * the layout is shown and the error type allows it.
     */
    private fun showErrorLayout(errorInfo: ApiErrorInfo) {
        binding.run {
            tvErrorTitle.text = ResourceUtils.getString(errorInfo.errorType.titleRes)
            tvErrorMessage.text = ResourceUtils.getString(errorInfo.errorType.messageRes)

            if (errorInfo.showErrorLayout) {
                errorGroup.setVisible(true)
                tvErrorRetry.setVisible(errorInfo.errorType.retryVisible)
            } else {
                errorGroup.setVisible(false)
                tvErrorRetry.setVisible(false)
            }

            // The listener is replaced on each emission, so retry always runs the latest
            // errorInfo's action; a null action makes the click do nothing.
            tvErrorRetry.setOnClickListener {
                errorInfo.retryAction?.invoke()
            }
        }
    }

    /**
     * The count and price views and their group are toggled together, so they show or hide as one
     * unit.
     */
    private fun setProductCountAndPriceVisibility(isVisibility: Boolean) = with(binding) {
        layoutPurchase.tvProductCount.setVisible(isVisibility)
        layoutPurchase.tvTotalPrice.setVisible(isVisibility)
        layoutPurchase.grProductCountAndPrice.setVisible(isVisibility)
    }

    /**
     * The message is shown through ToastMessage.show, with the screen's root view as the anchor.
     */
    private fun showSnackBar(message: ToastMessage) {
        ToastMessage.show(message, binding.root)
    }

    private fun setOutOfStockVisibility(isVisibility: Boolean) {
        binding.layoutPurchase.tvOutOfStock.setVisible(isVisibility)
    }

    private fun showLoading(isVisibility: Boolean) {
        binding.viewLoading.setVisible(isVisibility)
    }

    private fun showPurchaseButton(isVisibility: Boolean) {
        binding.layoutPurchase.tvPurchase.setVisible(isVisibility)
    }

    private fun showGiftButton(isVisibility: Boolean) {
        binding.layoutPurchase.tvGift.setVisible(isVisibility)
    }

    private fun showLayoutCartGift(isVisibility: Boolean) {
        binding.layoutPurchase.layoutCartGift.setVisible(isVisibility)
    }
}
