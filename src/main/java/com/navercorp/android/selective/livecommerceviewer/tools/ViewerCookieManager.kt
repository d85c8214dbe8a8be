/*
 * Writes and reads WebView cookies for the viewer. writeCookie assembles a Set-Cookie style string
 * from a name/value pair and attributes, hands it to the platform CookieManager, then syncs.
 * setExternalTokenCookie and setSlCtxWebCookie feed it an external access token or the stored
 * session context. Both are gated on the external-viewer config and scoped to SHOPPING_LIVE_DOMAIN
 * with path "/". getCpaWebCookie and ensureNtCpsCookie go through
 * ShoppingLiveViewerSdkConfigsManager instead, and addCookie2 only merges strings.
 */
package com.navercorp.android.selective.livecommerceviewer.tools

import android.text.TextUtils
import android.util.Pair
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkConfigsManager
import com.navercorp.android.selective.livecommerceviewer.livesolution.CalreDexViewerExternalTokenManager
import com.navercorp.android.selective.livecommerceviewer.tools.extension.daysToMillis
import com.navercorp.android.selective.livecommerceviewer.tools.preference.CalreDexViewerPreference
import logging.Logger
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

internal class ViewerCookieManager {

    /**
     * Builds the expires text as now plus expireDuration, in GMT. The formatter prints in the
     * default zone, so that zone's raw offset is subtracted first. Example: in a +9h zone at 12:00
     * local, a 1h duration prints 04:00 GMT.
     */
    private fun formatCookieExpiry(expireDuration: Long): String {
        val offset = TimeZone.getDefault().rawOffset
        val timestamp = Date().time
        val format = SimpleDateFormat("EEE, dd-MMM-yyyy HH:mm:ss", Locale.US)
        return format.format(timestamp + expireDuration - offset) + " GMT"
    }

    /**
     * Produces, for example,
     * "k=v;path=/;domain=commerce-stream.example;expires=...;httponly=true;secure=true".
     * Attributes are appended only when present or enabled, in that fixed order, and the value is
     * masked in both log lines.
     */
    private fun writeCookie(
        url: String,
        expireDuration: Long,
        cookie: Pair<String, String>,
        path: String?,
        domain: String?,
        httpOnly: Boolean,
        secure: Boolean,
    ) {
        Logger.log(
            TAG, "$TAG > setCookie() > url=$url, expireDuration=$expireDuration, cookie=(${cookie.first}, ***), " +
                    "path=$path, domain=$domain, httpOnly=$httpOnly, secure=$secure"
        )

        val cookieList = mutableListOf<String>()
        val cookieValue = "${cookie.first}=${cookie.second}"
        cookieList.add(cookieValue)
        // A null or empty path falls back to "/", so the cookie covers every path on the host.
        if (path.isNullOrEmpty()) {
            cookieList.add("path=/")
        } else {
            cookieList.add("path=$path")
        }
        if (domain.isNullOrEmpty().not()) {
            cookieList.add("domain=$domain")
        }
        // A zero or negative duration adds no expires attribute, which leaves a session cookie. An
        // expiry that has already passed reaches this case.
        if (expireDuration > 0) {
            val cookieExpiry = formatCookieExpiry(expireDuration)
            cookieList.add("expires=$cookieExpiry")
        }
        if (httpOnly) {
            cookieList.add("httponly=true")
        }
        if (secure) {
            cookieList.add("secure=true")
        }

        val cookieString = TextUtils.join(";", cookieList)
        // 쿠키 값은 로그에 남기지 않음
        Logger.log(TAG, "cookieString=" + cookieString.replaceFirst(cookieValue, "${cookie.first}=***"))
        CookieManager.getInstance().setCookie(url, cookieString)
        CookieSyncManager.getInstance().sync()
    }

    /**
     * Appends new cookie pieces to an existing cookie string without merging duplicate keys.
     * "a=1;b=2" plus ["c=3"] gives "a=1;b=2;c=3", and "a=1" plus ["a=2"] gives "a=1;a=2". A null
     * oldCookie yields just the added items joined by ";".
     */
    fun addCookie2(oldCookie: String?, addedCookieList: MutableList<String>): String {
        val finalCookieList = mutableListOf<String>()

        if (oldCookie != null) {
            finalCookieList.addAll(oldCookie.split(";"))
        }

        finalCookieList.addAll(addedCookieList)
        val finalCookie = finalCookieList.joinToString(";")

        Logger.log(
            TAG, "$TAG > addCookie() : " +
                    "\noldCookie=$oldCookie, " +
                    "\naddedCookieList=$addedCookieList, " +
                    "\nfinal cookie=$finalCookie"
        )

        return finalCookie
    }

    /**
     * Reads cookie "cpa_<channelId>" on SHOPPING_LIVE_DOMAIN; for example, channelId "42" looks up
     * "cpa_42". Null and blank results both come back as null.
     */
    fun getCpaWebCookie(channelId: String): String? {
        val cpaKey = CPA_PREFIX + channelId
        val cookie =
            ShoppingLiveViewerSdkConfigsManager.getWebBrowserCookie(
                ViewerConstants.SHOPPING_LIVE_DOMAIN,
                cpaKey
            )

        Logger.log(
            TAG, "$TAG > getCpaWebCookies() : " +
                    "\n.${ViewerConstants.SHOPPING_LIVE_DOMAIN} 도메인 쿠키 - " +
                    "\ngetCookie(CalreDexViewerConstants.SHOPPING_LIVE_DOMAIN)=$cookie, " +
                    "\nchannelId=$channelId"
        )

        return if (cookie.isNullOrBlank()) {
            null
        } else {
            cookie
        }
    }

    /**
     * Returns true only when it had to create the cookie. An existing NT_CPS cookie is left as it
     * is, whatever its value, and gives false.
     */
    fun ensureNtCpsCookie(): Boolean {
        val savedNtCpsCookie =
            ShoppingLiveViewerSdkConfigsManager.getWebBrowserCookie(
                ViewerConstants.PORTAL_DOMAIN,
                "NT_CPS"
            )
        Logger.log(
            TAG, "$TAG > isNtCpsCookieExpired() : " +
                    "\n${ViewerConstants.PORTAL_DOMAIN} 도메인 쿠키 - " +
                    "\ngetCookie(CalreDexViewerConstants.SHOPPING_LIVE_DOMAIN)=$savedNtCpsCookie"
        )
        // 쿠키가 없으면 7일 뒤 만료되는 NT_CPS 쿠키를 설정하고 true 반환
        if (savedNtCpsCookie == null) {
            val weekMillis = 7L.daysToMillis()

            ShoppingLiveViewerSdkConfigsManager.setWebBrowserCookie(
                domain = ViewerConstants.PORTAL_DOMAIN,
                expireDuration = weekMillis,
                cookie = kotlin.Pair("NT_CPS", "1"),
                path = "",
                commonDomain = ".portal.example"
            )
            return true
        }
        return false
    }

    // 외부 인증 유저의 access token을 웹뷰 쿠키에 담는 메소드
    fun setExternalTokenCookie(url: String) {
        // Only external viewers whose auth-account-type flag is off get the token cookie. All
        // others return before the token is read.
        if (!ShoppingLiveViewerSdkConfigsManager.isExternalViewer()
            || ShoppingLiveViewerSdkConfigsManager.isNaverAuthAccountType
        ) return

        val externalServiceId = ShoppingLiveViewerSdkConfigsManager.externalServiceId
        val cookieKey = "${externalServiceId}_external_user_access_token"
        val cookieValue = CalreDexViewerExternalTokenManager.accessToken
        val tokenExpireMillis = CalreDexViewerExternalTokenManager.externalTokenInfo
            ?.tokenExpireMillis
        Logger.log(
            TAG, "$TAG > setExternalTokenCookie " +
                    "> \nurl:$url\nkey:$cookieKey\nvalue:${cookieValue?.let { "***" }}\ntokenExpireMillis:$tokenExpireMillis\n"
        )

        // Both the token and its expiry must be known. The lifetime passed is the remaining time:
        // an expiry 60 000 ms away gives expireDuration 60 000, and a past expiry yields a cookie
        // without expires.
        if (cookieValue != null && tokenExpireMillis != null) {
            ViewerCookieManager().writeCookie(
                url = url,
                expireDuration = tokenExpireMillis - System.currentTimeMillis(),
                cookie = Pair(cookieKey, cookieValue),
                path = ViewerConstants.PATH_SEPARATOR,
                domain = ViewerConstants.SHOPPING_LIVE_DOMAIN,
                httpOnly = true,
                secure = true
            )
        }
    }

    // 외부 인증 유저의 sl ctx 값을 웹뷰 쿠키에 담는 메소드
    fun setSlCtxWebCookie(url: String?) {
        if (!ShoppingLiveViewerSdkConfigsManager.isExternalViewer()) return

        val cookieKey = ViewerConstants.SL_CTX_COOKIE
        val pref = CalreDexViewerPreference
        val cookieValue = pref.sessionInfo?.slCtx
        val timeStamp = pref.viewerTimestamp
        // Remaining lifetime derived from the stored timestamp. A timestamp 5 minutes ahead gives
        // 300 000 ms, and a past one gives a negative value, so the cookie is written without
        // expires.
        val diffMs = timeStamp - System.currentTimeMillis()
        Logger.log(
            TAG, "$TAG > setSlCtxWebCookieWithPreferenceValue() : " +
                    "\nurl=$url " +
                    "\nslCtx=${cookieValue?.let { "***" }} " +
                    "\nslCtxExpiredTime=$timeStamp " +
                    "\nexpireDuration=$diffMs"
        )
        // Skips the write when the url or the stored session-context value is null or blank.
        if (
            !url.isNullOrBlank()
            && !cookieValue.isNullOrBlank()
        ) {
            ViewerCookieManager().writeCookie(
                url = url,
                expireDuration = diffMs,
                cookie = Pair(cookieKey, cookieValue),
                path = ViewerConstants.PATH_SEPARATOR,
                domain = ViewerConstants.SHOPPING_LIVE_DOMAIN,
                httpOnly = true,
                secure = true
            )
        }
    }

    companion object {
        private val TAG = ViewerCookieManager::class.java.simpleName
        private const val CPA_PREFIX = "cpa_"
    }

}
