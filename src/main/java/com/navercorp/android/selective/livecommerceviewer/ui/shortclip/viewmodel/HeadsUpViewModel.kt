/*
 * Turns short clip results and descriptions into heads-up notices (reward, maintenance, layer,
 * product, message) and shows them one at a time through popupLayer. showProductList feeds a
 * result to the enqueue helpers; each one adds to popupQueue and then tries a dequeue. A dequeue
 * runs only once the swipe guide has been shown; before that it is kept as pendingAction and run
 * when sound turns off. isShowing blocks further dequeues until updateCurrentHeadsUpShowing(false)
 * or losing readiness clears it, so one notice is out at a time.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.shortclip.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.navercorp.android.selective.livecommerceviewer.tools.preference.CalreDexViewerPreference
import com.navercorp.android.selective.livecommerceviewer.tools.utils.UrlUtils
import com.navercorp.android.selective.livecommerceviewer.ui.common.LayerNotice
import com.navercorp.android.selective.livecommerceviewer.ui.common.base.BaseLiveViewerState
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview.ModalWebViewRequestInfo
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview.ModalWebViewType
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview.WebModalHeaderType
import app.replay.view.ReplayProductViewModel
import logging.DebugLogger
import logging.Logger
import java.util.LinkedList
import java.util.Queue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import shortclip.ClipStatus
import model.ShortClipLayer
import model.ShortClipLayerType
import externalproduct.CalreDexProductResult
import shortclip.ShortClipResult
import app.url.ServiceUrls

internal class HeadsUpViewModel constructor(private val dataStore: ReplayProductViewModel) : ShortClipBaseViewModel() {
    override val shoppingViewModel: BaseLiveViewerState
        get() = dataSource
    override val dataSource: ReplayProductViewModel
        get() = dataStore

    /**
     * Last maintenance layer turned into a notice; an equal layer arriving again is not queued
     * twice, and it resets to null when readiness is lost.
     */
    private var maintenanceHeadsUp: ShortClipLayer? = null
    /**
     * Last lounge layer turned into a notice, compared the same way as maintenanceHeadsUp.
     */
    private var layerHeadsUp: ShortClipLayer? = null
    private var lastPopupLayer: LayerNotice? = null
    /**
     * Set to true by a dequeue and cleared only by updateCurrentHeadsUpShowing(false) or
     * onReadyChanged(false).
     */
    private var isShowing: Boolean = false

    // Dequeue deferred until the swipe guide has been shown
    private var pendingAction: (() -> Unit)? = null

    /**
     * FIFO, so notices appear in the order they were enqueued.
     */
    private val popupQueue: Queue<LayerNotice> = LinkedList()

    private val popupLayerData = MutableLiveData<LayerNotice?>()
    val popupLayer: LiveData<LayerNotice?> = popupLayerData

    /**
     * Previous product list, used to spot products that just became pinned; it is empty until the
     * first result arrives.
     */
    private var headsUpList: List<CalreDexProductResult> = mutableListOf()

    init {
        bindView()
    }

    private fun dequeuePopupLayerIfNeeded() {
        // The conditions are checked when the action runs, not when it is built, so a deferred
        // action reads the queue as it is at that moment.
        val action: () -> Unit = {
            val isShowNextPopupLayerAvailable = !isShowing && popupQueue.isNotEmpty()
            if (isShowNextPopupLayerAvailable) {
                // Peeked before polling so lastPopupLayer and the emitted value are the same head
                // item.
                val popupLayer = popupQueue.peek()
                updateCurrentHeadsUpShowing(true)
                Logger.debug(
                    TAG,
                    "$TAG > dequeuePopupLayerIfNeeded > popupLayer=${popupLayer.javaClass.simpleName}, isShowNextPopupLayerAvailable=$isShowNextPopupLayerAvailable"
                )
                lastPopupLayer = popupLayer
                popupLayerData.value = popupQueue.poll()
            }
        }
        if (CalreDexViewerPreference.isSwipeGuideShown()) {
            action()
        } else {
            // Only one deferred dequeue is kept, and a later call replaces it; because the action
            // reads the queue when it runs, it still takes the current head.
            pendingAction = action
        }
    }

    private fun enqueueHeadsUp(popupLayer: LayerNotice) {
        Logger.debug(
            TAG,
            "CalreDexViewerShortClipHeadsUpViewModel > enqueueHeadsUp > popupLayer=${popupLayer.javaClass.simpleName}, lastPopupLayer=${lastPopupLayer?.javaClass?.simpleName} "
        )
        // While busy is true, the notice is dropped rather than kept for later.
        if (busy) {
            return
        }
        popupQueue.offer(popupLayer)
        dequeuePopupLayerIfNeeded()
    }

    fun onClickLayerHeadsUpWithUrl(url: String?, type: WebModalHeaderType = WebModalHeaderType.TitleHeader()) {
        // A null url is searched as an empty string, and no web view opens when findUrl finds
        // nothing.
        val validUrl = UrlUtils.findUrl(url ?: "")
        Logger.debug(TAG, "$TAG > onClickLayerHeadsUpWithUrl() : url=$url, validUrl=$validUrl")
        validUrl ?: return

        // Waits 200 ms off the main thread, then opens a half-height web view on viewModelScope,
        // so clearing the view model cancels a pending open.
        viewModelScope.launch {
            withContext(Dispatchers.Default) {
                delay(200)
            }

            showWebView(
                ModalWebViewRequestInfo(
                    viewType = ModalWebViewType.HalfViewType,
                    headerType = type,
                    url = ServiceUrls.resolveUrl(validUrl),
                ),
            )
        }
    }

    fun updateCurrentHeadsUpShowing(next: Boolean) {
        isShowing = next
        viewModelScope.launch {
            // The next dequeue runs 16 ms later, and only when the flag was set to false.
            delay(16)
            if (!next) {
                DebugLogger.debug(TAG, "$TAG > updateCurrentHeadsUpShowing > isShowing=$next")
                dequeuePopupLayerIfNeeded()
            }
        }
    }

    private fun enqueueLiveStartHeadsUp(clipStatus: ClipStatus?) {
        // Once the clip reports the reward as completed, or while the preference marks it pending,
        // no reward notice is queued; the pending flag is set when the notice finishes showing.
        if (clipStatus?.isRewardCompleted() == true) return

        if (!CalreDexViewerPreference.isRewardPending()) {
            enqueueHeadsUp(LayerNotice.Reward(onShownFinished = { CalreDexViewerPreference.setRewardPending(true) }))
        }
    }

    private fun enqueueLayerHeadsUp(clipStatus: ClipStatus?, layer: ShortClipLayer?) {
        // If the clip status says the layer was already shown, this layer is skipped and
        // layerHeadsUp is left unchanged.
        if (clipStatus?.isLayerShown() == true) return

        layer?.let {
            if (layerHeadsUp != it) {
                layerHeadsUp = it
                // The lounge name is read when the notice is queued and may still be null.
                enqueueHeadsUp(LayerNotice.Layer(loungeName = dataSource.loungeNameLiveData.value, url = it.message))
            }
        }
    }

    private fun enqueueMaintenanceHeadsUp(maintenance: ShortClipLayer?) {
        maintenance?.let {
            if (maintenanceHeadsUp != it) {
                maintenanceHeadsUp = it
                enqueueHeadsUp(
                    LayerNotice.Maintenance(
                        title = it.title,
                        body = it.message,
                    ),
                )
            }
        }
    }

    private fun handleProductList(data: ShortClipResult) {
        val clipStatus = data.clipStatus
        if (clipStatus?.isProductListShown() == true) return

        val productList = data.products ?: return
        // Copied before headsUpList is replaced, so the comparison below uses the previous result.
        val oldHeadsList = headsUpList.map { it.copy() }.toList()
        headsUpList = productList

        // The first product list is only recorded, and no notice is raised for it.
        if (oldHeadsList.isEmpty()) return

        val newProductList = mutableListOf<CalreDexProductResult>()

        // Products that were unpinned before and are pinned now
        productList.filter { it.isRepresent() }.forEach { newPinnedPrd ->
            oldHeadsList.filter { !it.isRepresent() && it.key == newPinnedPrd.key }
                .forEach {
                    // The old entry is kept. Example: old [A unpinned, B pinned], new [A pinned]
                    // gives [old A], so a Product notice for A is queued.
                    newProductList.add(it)
                }
        }

        // Only the first newly pinned product is announced.
        newProductList.firstOrNull()?.let {
            enqueueHeadsUp(
                LayerNotice.Product(
                    productName = it.name,
                    imageUrl = it.image,
                ),
            )
        }
    }

    private fun enqueueMessageHeadsUp(message: String) {
        enqueueHeadsUp(LayerNotice.Message(message = message))
    }

    override fun onReadyChanged(ready: Boolean) {
        super.onReadyChanged(ready)
        // Losing readiness drops queued and shown notices and clears the repeat checks;
        // pendingAction and lastPopupLayer are kept.
        if (!ready) {
            maintenanceHeadsUp = null
            layerHeadsUp = null
            popupQueue.clear()
            popupLayerData.value = null
            isShowing = false
            headsUpList = emptyList()
        }
    }

    override fun onSoundOnChanged(soundOn: Boolean) {
        if (!soundOn) {
            // Sound turning off runs the deferred dequeue once, whatever the swipe guide
            // preference says.
            pendingAction?.invoke()
            pendingAction = null
        }
    }

    override fun showDescription(value: String) {
        enqueueMessageHeadsUp(message = value)
    }

    /**
     * The call order sets the queue order: reward, maintenance, layer, then product.
     */
    override fun showProductList(value: ShortClipResult) {
        enqueueLiveStartHeadsUp(value.clipStatus)
        enqueueMaintenanceHeadsUp(value.findLayer(ShortClipLayerType.MAINTENANCE))
        enqueueLayerHeadsUp(value.clipStatus, value.findLayer(ShortClipLayerType.LAYER))
        handleProductList(value)
    }

    companion object {
        private val TAG = HeadsUpViewModel::class.java.simpleName
    }
}
