package com.navercorp.android.selective.livecommerceviewer.ui.common.product

import androidx.annotation.DrawableRes
import resources.R

/** A mark drawn before a product's name: its lounge, its delivery or its stock running out; NONE draws nothing. */
enum class ProductBadge(@DrawableRes private val iconResId: Int) {
    NONE(0),
    LOUNGE(R.drawable.product_badge_lounge),
    OUT_OF_STOCK_SOON(R.drawable.product_badge_out_of_stock_soon),
    ARRIVAL_GUARANTEE(R.drawable.product_badge_arrival_guarantee),
    TODAY_DISPATCH(R.drawable.product_badge_today_dispatch);

    @DrawableRes
    fun getIconResId(): Int = iconResId
}
