/*
 * Carries tooltip display settings and a nullable message, which by default is visible, click- and
 * toggle-hideable, not auto-hiding, ALARM type and non-landscape.
 */
package com.navercorp.android.selective.livecommerceviewer.data.common.model

data class CalreDexViewerToolTipInfo(
    val isClickHide: Boolean = true,
    val visible: Boolean = true,
    val autoHide: Boolean = false,
    val tooltipType: AlarmCategory = AlarmCategory.ALARM,
    val message: CharSequence?,
    val isSupportToggleHide: Boolean = true,
    val isLandscape: Boolean = false,
)
