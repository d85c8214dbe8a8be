/*
 * Three pager states; only UP and DOWN record an actual move.
 */
package com.navercorp.android.selective.livecommerceviewer.data.common.model

/**
 * 뷰어 페이저를 넘긴 방향입니다. IDLE 은 아직 넘기지 않은 상태입니다.
 */
enum class FlickingDirection {
    IDLE,
    UP,
    DOWN
}
