package com.navercorp.android.selective.livecommerceviewer.data.common.model

/** The kind of a promotion's winner draw. No caller names a kind, so every payload's type reads as null. */
enum class PromotionWinnerType
