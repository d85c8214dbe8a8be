package com.navercorp.android.selective.livecommerceviewer.data.common.api.lcs

import android.net.Uri
import app.url.ServiceUrls
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo

/**
 * The page-view log of one viewer page on the LCS server: the page's URL, its viewer type and
 * whether the user may chat there.
 */
fun CalreDexViewerRequestInfo.toLceRequest(isChattableUser: Boolean): String =
    Uri.parse(ServiceUrls.lcsServer).buildUpon()
        .appendPath("m")
        .appendQueryParameter("u", url)
        .appendQueryParameter("viewerType", viewerType.viewerType)
        .appendQueryParameter("chattable", isChattableUser.toString())
        .build().toString()
