/*
 * Maps the contents layer onto recycler rows. toRecyclerItems finds the first section of the
 * requested type, then emits either one header row or one row per item, picking the row class by
 * type. Both isEmpty and the early returns treat a null item list like an empty one.
 */
package com.navercorp.android.selective.livecommerceviewer.data.common.model.contents

import com.navercorp.android.selective.livecommerceviewer.data.common.model.BroadcastState
import com.navercorp.android.selective.livecommerceviewer.ui.common.contents.ExhibitionItem
import com.navercorp.android.selective.livecommerceviewer.ui.common.contents.HeaderItem
import com.navercorp.android.selective.livecommerceviewer.ui.common.contents.LiveItem
import com.navercorp.android.selective.livecommerceviewer.ui.common.contents.ProductItem
import com.navercorp.android.selective.livecommerceviewer.ui.common.contents.ShortClipItem
import com.navercorp.android.selective.livecommerceviewer.ui.common.recyclerview.RecyclerItem

/** The kinds of section of the contents layer (`v1/components/.../contents`). */
enum class RecommendType {
    RECOMMEND_BROADCAST, RECOMMEND_PRODUCT, RECOMMEND_SHORTCLIP, EXHIBITION
}

/** The contents layer of a broadcast or short clip: its sections, each of one [RecommendType]. */
data class ContentsResponse(val components: List<ContentsComponent>?) {

    /** Whether no section has an item. */
    fun isEmpty(): Boolean = components.orEmpty().all { it.items.isNullOrEmpty() }

    /**
     * The rows of the section of [type]: with [withInitializeData] its title row, else its items,
     * whose taps go to [onListClick]; none when the section is missing or has no item.
     */
    fun toRecyclerItems(
        type: RecommendType,
        withInitializeData: Boolean,
        onListClick: ((RecyclerItem<*>) -> Unit)? = null
    ): List<RecyclerItem<*>> {
        // Only the first section of that type is used, so a later duplicate is ignored; a section
        // whose type is null never matches.
        val component = components?.firstOrNull { it.type == type } ?: return emptyList()
        val items = component.items.orEmpty()
        if (items.isEmpty()) return emptyList()
        // Header mode returns only the title row, however many items there are; for example, 5
        // items give 1 row.
        if (withInitializeData) return listOf(HeaderItem(component.title))
        return items.map { item ->
            when (type) {
                RecommendType.RECOMMEND_BROADCAST -> LiveItem(item, onListClick)
                RecommendType.RECOMMEND_PRODUCT -> ProductItem(item, onListClick)
                RecommendType.RECOMMEND_SHORTCLIP -> ShortClipItem(item, onListClick)
                RecommendType.EXHIBITION -> ExhibitionItem(item, onListClick)
            }
        }
    }
}

/**
 * A section; one with a null type is never picked by toRecyclerItems.
 */
data class ContentsComponent(val type: RecommendType?, val title: String?, val items: List<ContentsItem>?)

/** One item of a section: a broadcast, product, short clip or exhibition, and the page it links to. */
data class ContentsItem(
    val id: Long?,
    val title: String?,
    val imageUrl: String?,
    val linkUrl: String?,
    val viewerCount: Long?,
    val badgeStatus: BroadcastState?,
    val productId: String?,
    val contentsId: String?,
)
