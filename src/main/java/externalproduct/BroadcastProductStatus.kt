/*
 * Maps each product sale status to two flags and an optional string resource: whether it counts
 * toward the broadcast's sale and whether its text replaces the price.
 */
package externalproduct

import androidx.annotation.StringRes
import com.navercorp.android.selective.livecommerceviewer.R

/**
 * The sale status of a product in a broadcast. An active product belongs to the broadcast's sale
 * (on sale or sold out); a status with text shows that text in place of the price.
 */
enum class BroadcastProductStatus(
    val active: Boolean,
    val statusTextExposed: Boolean,
    @StringRes val text: Int?
) {
    /**
     * ONSALE is the only status without exposed text, so it alone lets the price show.
     */
    ONSALE(true, false, null),
    SOLDOUT(true, true, R.string.product_status_sold_out),
    PRESALE(false, true, R.string.product_status_pre_sale),
    SALEEND(false, true, R.string.product_status_sale_end);

    /** Shown with a status flag rather than a price. */
    val flag: Boolean
        get() = statusTextExposed

    fun isOnSale(): Boolean = this == ONSALE

    fun isSaleStatus(): Boolean = active

    fun isActive(): Boolean = active

    fun hasStatusText(): Boolean = statusTextExposed && text != null

    /**
     * Resource id 0 stands for no text, as for ONSALE.
     */
    @StringRes
    fun getStatusTextResId(): Int = text ?: 0
}
