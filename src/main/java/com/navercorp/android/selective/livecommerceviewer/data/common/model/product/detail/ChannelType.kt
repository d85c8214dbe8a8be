/*
 * An order's sales channel, one of two fixed cases.
 */
package com.navercorp.android.selective.livecommerceviewer.data.common.model.product.detail

/** The sales channel of an order; its values come from the product detail response. */
enum class ChannelType {
    STOREFARM,
    WINDOW
}
