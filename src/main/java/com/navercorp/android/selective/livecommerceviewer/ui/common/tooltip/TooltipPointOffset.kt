/*
 * Where along the tooltip's edge its pointer sits: at the start, the centre or the end.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.tooltip

/**
 * tooltip의 point가 tooltip 가장자리의 어디에 놓이는지
 */
enum class TooltipPointOffset {
    START,
    CENTER,
    END,
}
