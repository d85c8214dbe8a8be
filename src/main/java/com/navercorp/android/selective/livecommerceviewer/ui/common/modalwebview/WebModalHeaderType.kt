/*
 * Describes how a modal web view header is laid out. Each of the six subclasses fixes height
 * ratios, navigation indicator bounds, a title text appearance and a close flag. The base class
 * derives offsets, title, subtitle and icon from which subclass it is. The companion chooses
 * between DefaultHeader and TitleHeader from SDK configuration at each call. All six default
 * minHeightRatio to 0.52 and isCloseable to false, and they take their indicator defaults from
 * webModalNavigationIndicator.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview

import androidx.annotation.FloatRange
import androidx.annotation.DrawableRes
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkConfigsManager
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkUiConfigsManager
import resources.ChatStrings

sealed class WebModalHeaderType {
    abstract val maxHeightRatio: Float
    abstract val minHeightRatio: Float
    abstract val indicatorMin: Int
    abstract val indicatorMax: Int
    abstract val titleTextAppearance: Int
    abstract val isCloseable: Boolean

    /**
     * The when has no else branch, so a new header type fails to compile until it is given an
     * offset here and in headerTitle.
     */
    val topOffset: Int
        get() = when (this) {
            is ImageHeader,
            is CloseHeader,
            -> 20
            is DefaultHeader,
            is TitleHeader,
            is EmptyHeader,
            is IconHeader, -> 0
        }

    /**
     * Only TitleHeader, ImageHeader and DefaultHeader can return a title, and even they return
     * null when constructed without one.
     */
    val headerTitle: String?
        get() = when (this) {
            is IconHeader,
            is CloseHeader,
            is EmptyHeader, -> null
            is TitleHeader -> title
            is ImageHeader -> title
            is DefaultHeader -> title
        }

    /**
     * Unlike the two properties above, this has an else branch, so EmptyHeader, DefaultHeader,
     * TitleHeader and any new subclass fall back to the default modal icon.
     */
    val headerIconResId: Int
        get() = when (this) {
            is CloseHeader -> iconResId
            is ImageHeader -> iconResId
            is IconHeader -> iconResId
            else -> ChatStrings.icon.defaultModal
        }

    /**
     * Non-null only for a DefaultHeader built with a subtitle.
     */
    val headerSubtitle: String?
        get() = (this as? DefaultHeader)?.subtitle

    /**
     * CloseHeader is the only type with bottom space, matching its top offset of 20.
     */
    val bottomOffset: Int
        get() = if (this is CloseHeader) 20 else 0

    companion object WebModalHeaderTypeFactory {
        /**
         * Example: with the config flag on, createHeader("Cart") gives a DefaultHeader whose
         * headerTitle is "Cart"; with it off, the arguments are dropped and a TitleHeader with a
         * null title results.
         */
        fun createHeader(
            title: String? = null,
            subtitle: String? = null,
        ) = if (ShoppingLiveViewerSdkConfigsManager.isModalWebViewDefaultHeaderType) DefaultHeader(title, subtitle) else TitleHeader()
    }

    class EmptyHeader(
        override val minHeightRatio: Float = 0.52f,
        override val maxHeightRatio: Float = 0.98f,
        override val indicatorMin: Int = ShoppingLiveViewerSdkUiConfigsManager.webModalNavigationIndicator.e(),
        override val indicatorMax: Int = ShoppingLiveViewerSdkUiConfigsManager.webModalNavigationIndicator.f(),
        override val titleTextAppearance: Int = ChatStrings.title.defaultModal,
        override val isCloseable: Boolean = false
    ) : WebModalHeaderType()

    class DefaultHeader(
        val title: String? = null,
        val subtitle: String? = null,
        override val minHeightRatio: Float = 0.52f,
        @FloatRange(from = 0.5, to = 0.99) override val maxHeightRatio: Float = 0.98f,
        override val indicatorMin: Int = ShoppingLiveViewerSdkUiConfigsManager.webModalNavigationIndicator.e(),
        override val indicatorMax: Int = ShoppingLiveViewerSdkUiConfigsManager.webModalNavigationIndicator.f(),
        override val titleTextAppearance: Int = ChatStrings.title.defaultModal,
        override val isCloseable: Boolean = false
    ) : WebModalHeaderType()

    class TitleHeader(
        val title: String? = null,
        override val minHeightRatio: Float = 0.52f,
        @FloatRange(from = 0.5, to = 0.99) override val maxHeightRatio: Float = 0.98f,
        override val indicatorMin: Int = ShoppingLiveViewerSdkUiConfigsManager.webModalNavigationIndicator.e(),
        override val indicatorMax: Int = ShoppingLiveViewerSdkUiConfigsManager.webModalNavigationIndicator.f(),
        override val titleTextAppearance: Int = ChatStrings.title.defaultModal,
        override val isCloseable: Boolean = false
    ) : WebModalHeaderType()

    /**
     * CloseHeader, ImageHeader and IconHeader default maxHeightRatio to 1.0 and use the fullModal
     * text appearance, unlike the 0.98 and defaultModal used by the other three types.
     */
    class CloseHeader(
        @DrawableRes val iconResId: Int = ChatStrings.icon.defaultModal,
        val isShowDivider: Boolean = false,
        override val minHeightRatio: Float = 0.52f,
        override val maxHeightRatio: Float = 1.0f,
        override val indicatorMin: Int = ShoppingLiveViewerSdkUiConfigsManager.webModalNavigationIndicator.e(),
        override val indicatorMax: Int = ShoppingLiveViewerSdkUiConfigsManager.webModalNavigationIndicator.f(),
        override val titleTextAppearance: Int = ChatStrings.title.fullModal,
        override val isCloseable: Boolean = false
    ) : WebModalHeaderType()

    class ImageHeader(
        @DrawableRes val iconResId: Int = ChatStrings.icon.defaultModal,
        val title: String? = null,
        override val minHeightRatio: Float = 0.52f,
        override val maxHeightRatio: Float = 1.0f,
        override val indicatorMin: Int = ShoppingLiveViewerSdkUiConfigsManager.webModalNavigationIndicator.e(),
        override val indicatorMax: Int = ShoppingLiveViewerSdkUiConfigsManager.webModalNavigationIndicator.f(),
        override val titleTextAppearance: Int = ChatStrings.title.fullModal,
        override val isCloseable: Boolean = false
    ) : WebModalHeaderType()

    /**
     * Icon only: headerTitle is null and both offsets are 0.
     */
    class IconHeader(
        @DrawableRes val iconResId: Int = ChatStrings.icon.defaultModal,
        override val minHeightRatio: Float = 0.52f,
        override val maxHeightRatio: Float = 1.0f,
        override val indicatorMin: Int = ShoppingLiveViewerSdkUiConfigsManager.webModalNavigationIndicator.e(),
        override val indicatorMax: Int = ShoppingLiveViewerSdkUiConfigsManager.webModalNavigationIndicator.f(),
        override val titleTextAppearance: Int = ChatStrings.title.fullModal,
        override val isCloseable: Boolean = false
    ) : WebModalHeaderType()
}
