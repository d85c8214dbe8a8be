/*
 * Describes a report on commentNo, with reportType defaulting to ETC.
 */
package com.navercorp.android.selective.livecommerceviewer.data.common.model

data class CalreDexViewerReportCreate(
    val commentNo: Long,
    val reportReason: String? = "",
    val reportType: String? = "ETC"
)
