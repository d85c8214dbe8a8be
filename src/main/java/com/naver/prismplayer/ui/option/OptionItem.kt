package com.naver.prismplayer.ui.option

// 옵션 정보
data class OptionItem(
    val displayName: OptionDisplayName,
    val checked: Boolean,
    val tag: Any? = null,
    val enabled: Boolean = true,
)
