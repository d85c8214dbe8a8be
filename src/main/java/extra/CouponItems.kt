package extra

import com.navercorp.android.selective.livecommerceviewer.data.live.model.coupon.CouponItem
import shopping.live.result.CalreDexExtraResult

/** The live's coupons as rows of its coupon list; none when the extras carry no coupons. */
fun CalreDexExtraResult.toCouponItems(): List<CouponItem> = coupons.orEmpty().map { CouponItem(it) }
