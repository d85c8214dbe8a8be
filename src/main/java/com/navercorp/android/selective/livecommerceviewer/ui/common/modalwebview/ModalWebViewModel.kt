/*
 * Holds the display state of a modal web page as LiveData. Plugin actions passed to
 * applyWebModalInfo fan out into the title, title resource, progress, loading and page URL fields,
 * and setTitle and updateWebState write to the same fields from the page itself. The visible title
 * is read from displayTitle, a mediator that merges the ModalDisplayInfo default title with the
 * latest page title according to isTitleOverridable. Setters use setValue, so they must be called
 * on the main thread.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import com.navercorp.android.selective.livecommerceviewer.data.common.model.ModalDisplayInfo
import com.navercorp.android.selective.livecommerceviewer.tools.preference.CalreDexViewerPreference
import resources.ChatStrings
import calredex.webplugin.PluginAction
import com.navercorp.android.selective.livecommerceviewer.tools.webplugin.ShoppingLiveViewerWebModalTitleType

internal class ModalWebViewModel(modalDisplayInfo: ModalDisplayInfo) : ViewModel() {
    private val pageUrl = MutableLiveData<String>("")
    val pageUrlData: LiveData<String> = pageUrl

    private val progress = MutableLiveData<Int>(0)
    val progressData: LiveData<Int> = progress

    private val defaultUrl = MutableLiveData(modalDisplayInfo.defaultUrl)
    val defaultUrlData: LiveData<String> = defaultUrl

    private val loading = MutableLiveData<Boolean>(false)
    val loadingData: LiveData<Boolean> = loading

    private val defaultTitle = MutableLiveData(modalDisplayInfo.defaultTitle)

    private val title = MutableLiveData("")
    val titleData: LiveData<String> = title

    private val titleResId = MutableLiveData(0)
    val titleResIdData: LiveData<Int> = titleResId

    private val displayTitle: MediatorLiveData<String> = MediatorLiveData()
    val displayTitleData: MediatorLiveData<String> = displayTitle

    /** The page's load errors, each shown once. */
    private val errorMessage = MutableLiveData<String>()
    val errorMessages: LiveData<String> = errorMessage

    /** The header of the page the web plugins last took. */
    private val pluginAction = MutableLiveData<PluginAction>()
    /**
     * Recomputed for each new PluginAction only while titleType has an active observer;
     * applyWebModalInfo sets pluginAction first, so observers see the new header type before the
     * title fields change.
     */
    val titleType: LiveData<ShoppingLiveViewerWebModalTitleType> = pluginAction.map { ShoppingLiveViewerWebModalTitleType.of(it) }

    init {
        // Mediator sources fire only while displayTitle is observed; postValue delivers the
        // default title on a later main-thread pass, whereas the titleData source below assigns
        // its result at once.
        displayTitle.addSource(defaultTitle) { title ->
            postToLiveData(displayTitle, title)
        }
        displayTitle.addSource(titleData) { title ->
            resolveTitle(displayTitle, modalDisplayInfo, this, title)
        }
    }

    // Shows the guide title once after an external product item was clicked
    private fun showInitialGuide() {
        // The flag is cleared before the resource is set, so a later Completed action shows the
        // guide again only if the flag has been set again elsewhere.
        if (CalreDexViewerPreference.isExternalProductItemClicked) {
            CalreDexViewerPreference.setExternalProductItemClicked(false)
            setTitleResId(ChatStrings.title.initialGuide)
        }
    }

    fun setTitle(title: String) {
        this@ModalWebViewModel.title.value = title
    }

    /**
     * Loading is the only action that turns loading on; only PurchaseAction and Completed keep a
     * page URL, and every other action resets it to empty.
     */
    fun applyWebModalInfo(info: PluginAction) {
        pluginAction.value = info
        setTitle(info.title)
        setTitleResId(info.titleResId)
        setProgress(info.progress)
        setLoading(info is PluginAction.Loading)
        when (info) {
            is PluginAction.Loading -> {
                setPageUrl("")
            }
            is PluginAction.Blank,
            is PluginAction.BridgeAction,
            is PluginAction.ChannelHomeAction,
            is PluginAction.Failed -> {
                setPageUrl("")
            }
            is PluginAction.PurchaseAction -> {
                setPageUrl(info.pageUrl)
            }
            is PluginAction.Completed -> {
                setPageUrl(info.pageUrl)
                // Runs after the action's own titleResId was applied, so when the flag is set the
                // guide resource replaces that value.
                showInitialGuide()
            }
        }
    }

    fun showError(message: String) {
        errorMessage.value = message
    }

    /** The page the modal moved to by itself (the cart of the header's menu). */
    @Suppress("UNUSED_PARAMETER")
    fun updateWebState(title: String?, url: String, canGoBack: Boolean) {
        // A null title keeps the current title, while the URL is always replaced.
        title?.let(::setTitle)
        setPageUrl(url)
    }

    private fun setTitleResId(value: Int) {
        titleResId.value = value
    }

    private fun setPageUrl(url: String) {
        pageUrl.value = url
    }

    private fun setLoading(isLoading: Boolean) {
        loading.value = isLoading
    }

    private fun setProgress(value: Int){
        progress.value = value
    }

    companion object {
        private fun postToLiveData(
            liveData: MediatorLiveData<String>,
            postingValue: String
        ) {
            liveData.postValue(postingValue)
        }

        private fun resolveTitle(
            liveData: MediatorLiveData<String>,
            modalDisplayInfo: ModalDisplayInfo,
            viewModel: ModalWebViewModel,
            title: String
        ) {
            // Overridable: an empty page title falls back to the default, so "" with default
            // "Shop" gives "Shop", and "Cart" gives "Cart". Not overridable: a non-empty default
            // always wins, and the page title is used only when the default is null or empty.
            val displayTitle: String? = if (modalDisplayInfo.isTitleOverridable) {
                if (title.isEmpty()) {
                    viewModel.defaultTitle.value
                } else {
                    title
                }
            } else {
                if (viewModel.defaultTitle.value.isNullOrEmpty()) {
                    title
                } else {
                    viewModel.defaultTitle.value ?: ""
                }
            }

            liveData.value = displayTitle
        }
    }
}
