/*
 * Two like events share one sealed parent, so a `when` over `LikeEvent` must handle both.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.view

/**
 * 좋아요 애니메이션을 재생시키는 이벤트: 사용자의 좋아요 클릭, 또는 애니메이션만 요청하는 좋아요
 */
sealed class LikeEvent

class LikeClickEvent : LikeEvent()

class LikeAnimationEvent : LikeEvent()
