package f5

import com.navercorp.android.selective.livecommerceviewer.data.common.model.product.detail.ChannelType

/**
 * 장바구니 생성 정보
 *
 * @property cartRequestProduct 장바구니 요청 상품 정보
 * @property channelType 채널 정보
 * @property channelNo 채널 번호
 * @property tr 추적 코드
 */
internal data class CalreDexProductCartCreate(
    val cartRequestProduct: CalreDexProductDetailCartProduct,
    val channelType: ChannelType,
    val channelNo: Long,
    val tr: String
)
