/*
 * Keeps viewer flags and JSON records in PreferenceStore, with Gson turning objects into string
 * entries and back. Readers treat an empty string as a missing entry and return null, true or 0
 * for empty or unparsable JSON. The viewer info entry under viewerSlCtxPrefix is written by
 * saveViewerInfo, blanked by clearViewerInfo, and read by four getters that each parse it again on
 * every access. The agreement entry is updated by reading productListData, copying it and saving
 * the copy. Tutorial and external-viewer entries are gated by SDK config flags.
 */
package com.navercorp.android.selective.livecommerceviewer.tools.preference

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkConfigsManager
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkUiConfigsManager
import com.navercorp.android.selective.livecommerceviewer.data.common.model.ExternalLinkTrack
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerAgreementLocalInfo
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerSlSessionIdInfo
import com.navercorp.android.selective.livecommerceviewer.tools.utils.DateUtils
import logging.Logger
import java.util.UUID

object CalreDexViewerPreference {
    /**
     * Built lazily from the class's simple name and used as the tag for every error logged here.
     */
    private val tag: String by lazy { CalreDexViewerPreference::class.java.simpleName }

    /** The one preference store, for callers that reach it as an instance. */
    val instance get() = this

    val isViewerTutorialShow: Boolean
        get() {
            // With tutorials disabled, this reports false whatever is stored. When enabled and
            // nothing is stored, it defaults to true, so the tutorial shows until set otherwise.
            if (ShoppingLiveViewerSdkUiConfigsManager.enableTutorial) {
                return PreferenceStore.getBoolean("viewerTutorialShow", true)
            }
            return false
        }

    fun setViewerTutorialShow(isViewerTutorialShow: Boolean) {
        // While tutorials are disabled, false is stored whatever the argument is. If tutorials are
        // later enabled, the getter still reads false until this is called again.
        PreferenceStore.putBoolean(
            "viewerTutorialShow",
            if (ShoppingLiveViewerSdkUiConfigsManager.enableTutorial) isViewerTutorialShow else false
        )
    }

    val productListData: CalreDexViewerAgreementLocalInfo?
        get() {
            val productListJsonString =
                PreferenceStore.getString(ViewerPreferenceKeys.viewerAgreementKey(), "")
            // The empty default doubles as the "no entry" marker, so Gson is never given an empty
            // string.
            if (productListJsonString.isEmpty()) return null

            // Only JsonSyntaxException is turned into null; any other exception from parsing
            // reaches the caller.
            return try {
                Gson().fromJson(
                    productListJsonString,
                    CalreDexViewerAgreementLocalInfo::class.java
                )
            } catch (exception: JsonSyntaxException) {
                Logger.error(tag, "", exception)
                null
            }
        }

    fun saveProductListData(data: CalreDexViewerAgreementLocalInfo) {
        val productListDataKey = ViewerPreferenceKeys.viewerAgreementKey()
        val gson = Gson()
        val jsonStringProductList = gson.toJson(data)
        PreferenceStore.putString(productListDataKey, jsonStringProductList)
    }

    fun updateTimestamp(timestamp: Long) {
        // Entries matching the banner pattern are cleared before the new key is written. For
        // example, after updateTimestamp(100) then updateTimestamp(200), isTimestampMatched(100)
        // is false as long as both keys fit that pattern.
        PreferenceStore.removeByRegex(ViewerPreferenceKeys.eventBannerRegex())
        PreferenceStore.putBoolean(ViewerPreferenceKeys.eventBannerKey(timestamp), true)
    }

    fun isTimestampMatched(timestamp: Long): Boolean {
        return PreferenceStore.getBoolean(ViewerPreferenceKeys.eventBannerKey(timestamp))
    }

    val isViewerInfoStale: Boolean
        get() {
            val viewerInfoJsonString = PreferenceStore.getString(ViewerPreferenceKeys.viewerSlCtxPrefix(), "")
            // A missing entry counts as stale, the same as one that fails to parse.
            if (viewerInfoJsonString.isEmpty()) return true

            return try {
                Gson().fromJson(viewerInfoJsonString, ExternalLinkTrack::class.java).isStale
            } catch (exception: JsonSyntaxException) {
                Logger.error(tag, "", exception)
                true
            }
        }

    val sessionInfo: ExternalLinkTrack?
        get() {
            val viewerInfoKey = ViewerPreferenceKeys.viewerSlCtxPrefix()
            val viewerInfoJsonString = PreferenceStore.getString(viewerInfoKey, "")
            if (viewerInfoJsonString.isEmpty()) return null

            return try {
                Gson().fromJson(viewerInfoJsonString, ExternalLinkTrack::class.java)
            } catch (exception: JsonSyntaxException) {
                Logger.error(tag, "", exception)
                null
            }
        }

    fun clearViewerInfo() {
        val viewerInfoKey = ViewerPreferenceKeys.viewerSlCtxPrefix()
        // The entry is blanked rather than removed. Readers then see it as absent: sessionInfo
        // gives null, isViewerInfoStale and isSessionInfoExpired give true, and viewerTimestamp
        // gives 0.
        PreferenceStore.putString(viewerInfoKey, "")
    }

    val viewerTimestamp: Long
        get() {
            val viewerInfoKey = ViewerPreferenceKeys.viewerSlCtxPrefix()
            val viewerInfoJsonString = PreferenceStore.getString(viewerInfoKey, "")
            if (viewerInfoJsonString.isEmpty()) return 0

            return try {
                // A null record or a null dateString becomes "" before parsing. The result is the
                // parsed date in epoch milliseconds.
                val dateString = Gson().fromJson(viewerInfoJsonString, ExternalLinkTrack::class.java)?.dateString.orEmpty()
                DateUtils.parseDate(dateString).time
            } catch (exception: JsonSyntaxException) {
                Logger.error(tag, "", exception)
                0
            }
        }

    fun isRewardPending(): Boolean {
        return PreferenceStore.getBoolean(ViewerPreferenceKeys.dailyDataKey(), false)
    }

    fun setRewardPending(pending: Boolean) {
        PreferenceStore.putBoolean(ViewerPreferenceKeys.dailyDataKey(), pending)
    }

    fun setRewardStarted(completed: Boolean) {
        // Removes every key starting with "reward_start" before writing the current start key,
        // which isRewardCompleted reads back.
        PreferenceStore.removeByPrefix("reward_start")
        PreferenceStore.putBoolean(ViewerPreferenceKeys.rewardStartKey(), completed)
    }

    fun isRewardCompleted(): Boolean {
        return PreferenceStore.getBoolean(ViewerPreferenceKeys.rewardStartKey(), false)
    }

    fun selectProductsByTypes(types: Array<String>) {
        // This is a read-modify-write. If no agreement record is stored or it fails to parse,
        // nothing is saved. For example, with items of types A and B and types ["A"], A becomes
        // accepted, B is left unchanged, writeTime is refreshed, and null items stay null.
        val info = productListData
        val updated = info?.let {
            it.copy(items = it.items?.map { item ->
                if (item.type in types) {
                    item.copy(accepted = true)
                } else item
            }, writeTime = System.currentTimeMillis())
        }
        updated?.let { saveProductListData(it) }
    }

    fun selectAllProducts() {
        val info = productListData
        // Marks every stored item as accepted and refreshes writeTime. Like the method above, it
        // does nothing when no record is stored.
        val updated = info?.let {
            it.copy(items = it.items?.map { item ->
                item.copy(accepted = true)
            }, writeTime = System.currentTimeMillis())
        }
        updated?.let { saveProductListData(it) }
    }

    fun setExternalProductItemClicked(clicked: Boolean) {
        // Outside the external viewer the write is skipped, and the getter below reports false
        // there.
        if (!ShoppingLiveViewerSdkConfigsManager.isExternalViewer()) return
        PreferenceStore.putBoolean("externalProductItemClicked", clicked)
    }

    val isExternalProductItemClicked: Boolean
        get() {
            if (!ShoppingLiveViewerSdkConfigsManager.isExternalViewer()) return false
            return PreferenceStore.getBoolean("externalProductItemClicked", false)
        }

    fun saveTokenInfo(key: String, jsonStringTokenInfo: String) {
        if (!ShoppingLiveViewerSdkConfigsManager.isExternalViewer()) return
        // Only external viewers store tokens, under the caller's key, and the logger is flushed
        // after the write.
        PreferenceStore.putString(key, jsonStringTokenInfo)

        Logger.flush()
    }

    fun getExternalViewerValue(key: String): String? {
        if (!ShoppingLiveViewerSdkConfigsManager.isExternalViewer()) return null

        // Outside the external viewer this gives null without touching the store.
        return PreferenceStore.getString(key)
    }

    /** Whether a product detail sheet is open over the replay. */
    fun setProductDetailOpened(opened: Boolean) {
        PreferenceStore.putBoolean("productDetailOpened", opened)
    }

    fun setSwipeGuideShown(isSwipeGuideShown: Boolean) {
        PreferenceStore.putBoolean("showSwipeGuide", isSwipeGuideShown)
    }

    fun isSwipeGuideShown(): Boolean {
        return PreferenceStore.getBoolean("showSwipeGuide", false)
    }

    fun setViewerTypeShown(viewerType: String, isShown: Boolean) {
        PreferenceStore.putBoolean(ViewerPreferenceKeys.recommendPopupKey(viewerType), isShown)
    }

    fun isViewerTypeShown(viewerType: String): Boolean {
        return PreferenceStore.getBoolean(ViewerPreferenceKeys.recommendPopupKey(viewerType), false)
    }

    fun saveViewerInfo(data: ExternalLinkTrack) {
        val viewerInfoKey = ViewerPreferenceKeys.viewerSlCtxPrefix()
        val gson = Gson()
        val viewerInfoJsonString = gson.toJson(data)
        PreferenceStore.putString(viewerInfoKey, viewerInfoJsonString)
    }

    fun clearRewardTimestamp() {
        // Uses the same clear-then-set pattern as updateTimestamp: matching entries are removed,
        // then the single alarm key is set to true.
        PreferenceStore.removeByRegex(ViewerPreferenceKeys.shortclipReplyAlarmRegex())
        PreferenceStore.putBoolean(ViewerPreferenceKeys.shortclipReplyAlarmKey(), true)
    }

    fun hasRewardTimestamp(): Boolean {
        // Reads the key that clearRewardTimestamp sets to true.
        return PreferenceStore.getBoolean(ViewerPreferenceKeys.shortclipReplyAlarmKey())
    }

    val isSessionInfoExpired: Boolean
        get() {
            val viewerInfoKey = ViewerPreferenceKeys.viewerSlCtxPrefix()
            val viewerInfoJsonString = PreferenceStore.getString(viewerInfoKey, "")
            // Mirrors isViewerInfoStale but reports isExpired instead of isStale.
            if (viewerInfoJsonString.isEmpty()) return true

            return try {
                Gson().fromJson(viewerInfoJsonString, ExternalLinkTrack::class.java).isExpired
            } catch (exception: JsonSyntaxException) {
                Logger.error(tag, "", exception)
                true
            }
        }

    fun getSlSessionIdInfo(): CalreDexViewerSlSessionIdInfo? {
        val slSessionIdKey = "slSessionId"
        // An empty or missing entry leads straight to creating and storing a new id.
        val slSessionId = PreferenceStore.getString(slSessionIdKey, "")
        if (slSessionId.isEmpty()) return createSlSessionIdInfo(slSessionIdKey)

        // The return inside onSuccess exits this function, so the final null is reached only when
        // parsing fails. An entry that is stored but not fresh is replaced by a new one.
        runCatching {
            Gson().fromJson(slSessionId, CalreDexViewerSlSessionIdInfo::class.java)
        }.onSuccess { info ->
            return if (!info.isSessionIdFresh()) {
                createSlSessionIdInfo(slSessionIdKey)
            } else {
                info
            }
        }.onFailure { error ->
            Logger.error(tag,
                "${this.tag} > getSlSessionId() error > oldJsonString:$slSessionId > message:${error.message}", error
            )
        }
        // After a parse failure the stored entry is left as it is, so each later call parses it
        // again and also gets null.
        return null
    }

    /**
     * Creates a random UUID stamped with the current time and stores it as JSON. It gives null,
     * and logs the error, if storing throws.
     */
    private fun createSlSessionIdInfo(slSessionIdKey: String): CalreDexViewerSlSessionIdInfo? {
        // 새로운 UUID를 생성
        val newSessionId = CalreDexViewerSlSessionIdInfo(
            value = UUID.randomUUID().toString(),
            createdAtMillis = System.currentTimeMillis()
        )

        // Serialization happens outside runCatching, so only failures from the store write are
        // caught here.
        val jsonString = Gson().toJson(newSessionId)
        return runCatching {
            PreferenceStore.putString(slSessionIdKey, jsonString)
            newSessionId
        }.onFailure { error ->
            Logger.error(tag,
                "${this.tag} > setSlSessionId() error > newSlSessionIdInfo:$newSessionId > message:${error.message}", error
            )
        }.getOrNull()
    }
}
