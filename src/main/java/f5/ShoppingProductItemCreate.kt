package f5

import com.google.gson.annotations.SerializedName
import com.navercorp.android.selective.livecommerceviewer.data.common.model.product.detail.ItemType

/**
 * 상품 옵션 상세 정보
 *
 * @property itemNo Long 채널상품 상세정보 아이디
 * @property itemType [ItemType] 옵션 타입
 * @property quantity Long 옵션 개수
 * @property price Int 옵션 가격
 * @property optionItems List<[OptionItem]> 옵션 요소 리스트
 */
data class ShoppingProductItemCreate(
    val itemNo: Long,
    val itemType: ItemType,
    val quantity: Long,
    val price: Int,
    @SerializedName("elements")
    val optionItems: List<OptionItem>
)
