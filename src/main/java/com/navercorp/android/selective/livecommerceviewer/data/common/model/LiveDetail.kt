/*
 * Mutable holder for live broadcast details, where every nullable text property reads back as an
 * empty string after null is assigned, so callers never see null.
 */
package com.navercorp.android.selective.livecommerceviewer.data.common.model

class LiveDetail {
    var timestamp: Long = -1

    var title: String = ""
    var subtitle: String = ""
    /**
     * A null assignment stays in the backing field, but this getter returns "" instead.
     */
    var thumbnailUrl: String? = ""
        get() = field ?: ""


    var profileImageUrl: String? = ""
        get() = field ?: ""

    var nickname: String? = ""
        get() = field ?: ""

    var categoryName: String? = ""
        get() = field ?: ""

    var productName: String? = ""
        get() = field ?: ""

    var productUrl: String? = ""
        get() = field ?: ""

    var shopName: String? = ""
        get() = field ?: ""

    var shopUrl: String? = ""
        get() = field ?: ""

    var bannerUrl: String? = ""
        get() = field ?: ""

    var caption: String? = ""
        get() = field ?: ""

    var tag: String? = ""
        get() = field ?: ""

    var notice: String? = ""
        get() = field ?: ""
}
