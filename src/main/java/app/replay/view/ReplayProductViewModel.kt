package app.replay.view

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.map
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkConfigsManager
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.ui.common.base.LiveViewerViewModel
import shortclip.ClipStatus
import shortclip.ShortClipResult

/**
 * 리플레이 숏클립 정보를 화면에 제공하는 viewModel
 */
internal class ReplayProductViewModel(viewerRequestInfo: CalreDexViewerRequestInfo) :
    LiveViewerViewModel(viewerRequestInfo),
    ReplayClipViewModel,
    ReplayProductTipViewModel,
    ReplayDescriptionViewModel,
    ReplayInfoViewModel {

    // 숏클립 정보 갱신 후 상품 리스트 화면에 전달
    override fun setShortClipResult(shortClipResult: ShortClipResult?) {
        // The SDK config is updated before the LiveData value is set, so observers see both
        // updated.
        ShoppingLiveViewerSdkConfigsManager.setShortClipResult(shortClipResult)
        // Setting value requires the main thread.
        _shortClipResult.value = shortClipResult

        // Listeners get a null result only through the LiveData. showProductList is never called
        // with null.
        commentStates.forEach {
            if (it is ProductListView && shortClipResult != null) {
                it.showProductList(shortClipResult)
            }
        }
    }

    /**
     * The private mutable holder sits behind the read-only shortClipResult, so only this class can
     * write it.
     */
    private val _shortClipResult = MutableLiveData<ShortClipResult?>()

    override val shortClipResult: LiveData<ShortClipResult?> = _shortClipResult

    /**
     * Each derived field maps the same source. A null clip yields null for every field.
     */
    override val clipStatus: LiveData<ClipStatus?> =
        shortClipResult.map {
            it?.clipStatus
        }

    override val hasProductTip: LiveData<Boolean?> =
        shortClipResult.map {
            it?.hasProductTip
        }

    /**
     * 상품 Tip 에 사용
     */
    override val productTipTitle: LiveData<String?> =
        shortClipResult.map {
            it?.productTipTitle
        }

    /**
     * 설명 View 노출 상태
     */
    override val isDescriptionVisible: LiveData<Boolean?> =
        shortClipResult.map {
            // distinctUntilChanged stops re-emitting when a new clip keeps the same visibility,
            // title or description.
            it?.isVodDescriptionOpen
        }.distinctUntilChanged()

    override val title: LiveData<String?> =
        shortClipResult.map {
            it?.title
        }.distinctUntilChanged()

    override val description: LiveData<String?> =
        shortClipResult.map {
            it?.description
        }.distinctUntilChanged()

    private val _showProductTip = MediatorLiveData<Boolean>()
    /**
     * Repeated calls with the same value are not passed on to observers.
     */
    override val isShowProductTip: LiveData<Boolean> = _showProductTip.distinctUntilChanged()

    private val _descriptionText = MutableLiveData<String>()
    override val descriptionText: LiveData<String> = _descriptionText

    /**
     * 설명란 갱신
     */
    override fun updateDescription(value: String) {
        // Unlike shortClipResult, this text is not deduplicated, so each call emits again.
        _descriptionText.value = value

        commentStates.forEach {
            (it as? ProductListView)?.showDescription(value)
        }
    }

    /**
     * Setting value directly requires the main thread.
     */
    override fun setShowProductTip(show: Boolean) {
        _showProductTip.value = show
    }

    /** The product area's toggle (on unless the viewer folds it). */
    val toggleState: LiveData<Boolean> = MutableLiveData(true)

    /** Whether the bottom product area shows; the product view model feeds it. */
    val bannerToggle: LiveData<Boolean> = MediatorLiveData()

    fun setBottomProductVisible(visible: Boolean) {
        (bannerToggle as MediatorLiveData<Boolean>).value = visible
    }

    /** The name of the clip's lounge, once its lounge is loaded. */
    private val _loungeNameLiveData = MutableLiveData<String>()
    val loungeNameLiveData: LiveData<String> = _loungeNameLiveData

    fun setLoungeName(name: String?) {
        _loungeNameLiveData.value = name
    }

    /** Whether the clip's channel alarm is on, as the alarm view model last learned. */
    private val _isAlarmOn = MutableLiveData<Boolean>()
    val isAlarmOn: LiveData<Boolean> = _isAlarmOn

    fun updateIsAlarmOn(value: Boolean) {
        _isAlarmOn.value = value
    }
}
