package f5

import com.navercorp.android.selective.livecommerceviewer.data.common.model.product.detail.ChannelType
import com.navercorp.android.selective.livecommerceviewer.data.common.model.product.detail.DeliveryFeePayType
import com.navercorp.android.selective.livecommerceviewer.data.common.model.product.detail.DeliveryMethodType
import com.navercorp.android.selective.livecommerceviewer.data.common.model.product.detail.response.BenefitsPolicy
import com.navercorp.android.selective.livecommerceviewer.data.common.model.product.detail.response.BenefitsView
import com.navercorp.android.selective.livecommerceviewer.data.common.model.product.detail.response.Category
import com.navercorp.android.selective.livecommerceviewer.data.common.model.product.detail.response.MobileBenefitsPolicy

/**
 * 구매 생성 시 필요한 정보
 *
 * @property channelProductNo Long 채널상품번호
 * @property naverPaySellerNo Long 판매자 번호
 * @property salePrice Int 할인가
 * @property items List<[ShoppingProductItemCreate]> 아이템 리스트
 * @property deliveryMethodType [DeliveryMethodType] 배송 방법
 * @property deliveryFeePayType [DeliveryFeePayType] 배송비 결제 방법
 * @property channelType [ChannelType] 채널타입
 * @property productName String 상품명
 * @property tr String 로그 추적 코드
 * @property naSiteId String 사이트 아이디
 * @property category [Category] 카테고리 정보
 * @property benefitsView [BenefitsView] 혜택가 정보
 * @property benefitsPolicy [BenefitsPolicy] 혜택가 정책
 * @property mobileBenefitsPolicy [MobileBenefitsPolicy] 모바일 혜택가 정책
 * @property extras 특이한 구매 형태시 필요한 추가 정보
 *
 */
internal data class CalreDexProductPurchaseCreate(
    val channelProductNo: Long,
    val naverPaySellerNo: Long,
    val salePrice: Int,
    val items: List<ShoppingProductItemCreate>,
    val deliveryMethodType: DeliveryMethodType,
    val deliveryFeePayType: DeliveryFeePayType?,
    val channelType: ChannelType,
    val productName: String,
    val tr: String,
    val naSiteId: String,
    val category: Category?,
    val benefitsView: BenefitsView?,
    val benefitsPolicy: BenefitsPolicy?,
    val mobileBenefitsPolicy: MobileBenefitsPolicy?,
    val extras: String?
)
