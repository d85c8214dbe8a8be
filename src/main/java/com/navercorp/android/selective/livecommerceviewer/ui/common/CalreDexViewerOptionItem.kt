package com.navercorp.android.selective.livecommerceviewer.ui.common

import androidx.annotation.DrawableRes
import com.naver.prismplayer.player.quality.VideoTrack
import com.navercorp.android.selective.livecommerceviewer.tools.extension.dp
import com.navercorp.android.selective.livecommerceviewer.tools.extension.isNull
import com.navercorp.android.selective.livecommerceviewer.ui.live.viewmodel.VideoResolution

/**
 * 옵션 아이템 데이터 클래스
 *
 * @property title 아이템 제목
 * @property description 부가 설명
 * @property selected 선택 여부
 * @property imageResId 이미지 리소스 ID
 * @property isDolbyVision 돌비비전 여부
 * @property data 부가 데이터
 */
internal data class CalreDexViewerOptionItem(
    val title: String,
    val description: String = "",
    val selected: Boolean = false,
    @DrawableRes val imageResId: Int? = null,
    val isDolbyVision: Boolean? = false,
    val data: Any? = null
) {

    /**
     * Zero means no drawable to setCompoundDrawablesWithIntrinsicBounds, so items without an image
     * show none.
     */
    val imageResIdOrZero get () = this.imageResId ?: 0
    /**
     * Padding is applied only with an icon, avoiding an 11dp gap after plain titles.
     */
    val imagePadding get () = if (isNull(imageResId)) { 0 } else { dp(11) }

    /**
     * 선택되지 않은 퀄리티 옵션이면 제목과 돌비비전 여부가 일치하는 해상도를 적용
     */
    fun applyQualityOptions() {
        // Selected tracks and non-track data are skipped, so an already active resolution is not
        // applied again.
        if (!selected && data is VideoTrack) {
            VideoResolution.values()
                .filter {
                    // Both label and Dolby flag must match; a null isDolbyVision matches only
                    // entries whose isDolby is null.
                    it.label == title && it.isDolby == isDolbyVision
                }.map {
                    it.applyResolution()
                }
        }
    }
}
