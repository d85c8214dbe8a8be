/*
 * Maps each product badge to the drawable it shows, with NONE carrying no drawable.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.product

import androidx.annotation.DrawableRes
import com.navercorp.android.selective.livecommerceviewer.R

/** The badge a product item shows in front of its name, with its icon (NONE has none). */
enum class ProductBadge(@DrawableRes val flag: Int) {
    /**
     * Zero is not a drawable resource, so callers must skip loading the icon for NONE.
     */
    NONE(0),
    LOUNGE(R.drawable.badge_lounge),
    OUT_OF_STOCK_SOON(R.drawable.badge_out_of_stock_soon),
    TODAY_DISPATCH(R.drawable.badge_today_dispatch),
    ARRIVAL_GUARANTEE(R.drawable.badge_arrival_guarantee);

    @DrawableRes
    fun getIconResId(): Int = flag
}
