package com.navercorp.android.selective.livecommerceviewer.ui.common.product

import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerProductInfo
import externalproduct.CalreDexProductResult
import live.product.shortform.ProductDetail

/**
 * Only onProductClick must be implemented; the other callbacks have empty defaults.
 */
interface ProductUiEventListener {
    /** 상품 캐러셀 클릭 */
    fun onProductClick(product: ProductDetail)

    /** 상품 기본/확장 뷰 클릭 */
    fun onProductDetailClick(product: CalreDexProductResult) {}

    /** 상품 리스트 이미지 클릭 */
    fun onProductImageClick(productInfo: CalreDexViewerProductInfo) {}
}
