package f5

import com.navercorp.android.selective.livecommerceviewer.data.common.model.product.detail.DeliveryFeePayType
import com.navercorp.android.selective.livecommerceviewer.data.common.model.product.detail.DeliveryMethodType
import com.navercorp.android.selective.livecommerceviewer.data.common.model.product.detail.response.ExtraData

/**
 * 장바구니 생성 API 호출시 필요한 사용될 정보
 *
 * @property channelProductNo Long 채널상품번호
 * @property salePrice Int 할인가
 * @property deliveryMethodType [DeliveryMethodType] 배송방법
 * @property deliveryFeePayType [DeliveryFeePayType] 배송비 타입
 * @property extraData 추가된 정보
 * @property items List<[ShoppingProductItemCreate]> 아이템 리스트
 * @property naSiteId String 쇼핑 시 필요한 사이트 아이디
 */
internal data class CalreDexProductDetailCartProduct(
    val channelProductNo: Long,
    val salePrice: Int,
    val deliveryMethodType: DeliveryMethodType,
    val deliveryFeePayType: DeliveryFeePayType?,
    val extraData: ExtraData? = null,
    val items: List<ShoppingProductItemCreate>,
    val naSiteId: String,
)
