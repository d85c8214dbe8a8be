/*
 * Names the two reward kinds that a reward request carries as its type.
 */
package rewards

/**
 * 숏클립 리워드 종류: 일정 시간 시청(PAGE_VIEW)과 상품 클릭(PRODUCT_CLICK)입니다.
 */
enum class ShortClipRewardType {
    PAGE_VIEW,
    PRODUCT_CLICK
}
