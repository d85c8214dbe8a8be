package com.navercorp.android.selective.livecommerceviewer.ui.common.product.detail

/** The rows of the option list: a single item's simple quantity row, or the full option row. */
enum class PromotionWinnerType { SIMPLE, NORMAL }
