/*
 * Process-wide viewer state kept in one Kotlin object: the host's configs, the current request,
 * its live or clip data, and the user's login state. Most answers are derived on each call rather
 * than stored. For example, externalServiceId comes from viewerRequestInfo, so finish() also turns
 * isExternalViewer() false. Login state is read fresh from the web view's cookie store or the
 * external token. Login and push requests go to the host's event listener from configs and do
 * nothing when none is set.
 */
package com.navercorp.android.selective.livecommerceviewer.config

import android.content.Context
import android.webkit.CookieManager
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.Fragment
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.data.common.model.UserResult
import com.navercorp.android.selective.livecommerceviewer.livesolution.CalreDexSolutionConfigs
import com.navercorp.android.selective.livecommerceviewer.livesolution.CalreDexViewerExternalTokenManager
import com.navercorp.android.selective.livecommerceviewer.tools.utils.ResourceUtils
import config.ConfigurationResponse
import resources.ChatStrings

/**
 * What the host passed to `CalreDex.start` (its configs), the request of the viewer being shown,
 * and the login state the viewer reads from the web view's cookies or the external token.
 */
object ShoppingLiveViewerSdkConfigsManager {

    /**
     * The origin whose cookies stand for the portal login; naverLoginCookie reads them.
     */
    private const val PORTAL_URL = "https://p.example"
    /**
     * The cookie attribute name that setWebBrowserCookie writes the expiry under.
     */
    private const val COOKIE_EXPIRES = "expires"

    /**
     * Replaced as a whole by whoever assigns it. It starts as a default instance, so readers never
     * see null.
     */
    var configs: CalreDexSolutionConfigs = CalreDexSolutionConfigs()

    /** The request of the viewer page being shown. */
    var viewerRequestInfo: CalreDexViewerRequestInfo? = null

    /** The init configuration last loaded, for pages that have none of their own yet. */
    var initConfigurationResult: ConfigurationResponse? = null
        private set

    /** Saved by the page of [liveId] once its configuration is loaded. */
    fun setCalreDexInitConfigurationResult(liveId: Long, result: ConfigurationResponse) {
        // Only the latest result is kept; a later page's result overwrites an earlier one's.
        initConfigurationResult = result
    }

    /** The signed-in user, as the user API answered; null before sign-in. */
    var userResult: UserResult? = null

    /** The type of the external service that opened the viewer, where one did. */
    var externalServiceType: String? = null

    /** Whether products of the external service are shown beside (or instead of) the viewer's own. */
    /** The live info the viewer shows now (null before it loads); the live data stores keep it here. */
    var currentLiveInfo: fenviria.viewer.liveinfo.LiveInfoResult? = null
        /**
         * Written only through setLiveInfo, so outside code can't assign it directly.
         */
        private set

    fun setLiveInfo(liveInfo: fenviria.viewer.liveinfo.LiveInfoResult?) {
        currentLiveInfo = liveInfo
    }

    /** The short clip the viewer shows now (null before it loads). */
    var currentShortClipResult: shortclip.ShortClipResult? = null
        private set

    fun setShortClipResult(shortClipResult: shortclip.ShortClipResult?) {
        currentShortClipResult = shortClipResult
    }

    /**
     * Plain flags with no other writer in this object; both start false and are read back by the
     * isSolutionExternalProduct getters.
     */
    var solutionExternalProductExpose: Boolean = false
    var solutionExternalProductOnlyExpose: Boolean = false

    fun init(context: Context) {
        // Keeps the application context rather than the one passed, so the process-wide manager
        // doesn't hold an activity. It falls back to the passed context when that has no
        // application context.
        ShoppingLiveViewerSdkManager.applicationContext = context.applicationContext ?: context
    }

    /** Forgets the state of the finished viewer; the host's configs stay. */
    fun finish() {
        // Only the request and the user are cleared. Configs, externalServiceType, the live and
        // clip results and the init configuration stay until overwritten.
        viewerRequestInfo = null
        userResult = null
    }

    /**
     * True only when the current request's URL has a non-empty segment after externals; false when
     * there is no request at all.
     */
    fun isExternalViewer(): Boolean = !externalServiceId.isNullOrEmpty()

    /** The viewer runs in the portal's own app, not for an external service. */
    fun isNaverApp(): Boolean = !isExternalViewer()

    /** The viewer runs in its own root activity (`CalreDex.start`), which can enter the OS PiP. */
    fun isActivityViewer(): Boolean =
        com.navercorp.android.selective.livecommerceviewer.ui.common.CalreDexViewerRootActivity.runningRoot != null

    /** The viewer runs inside a host's screen, so its PiP is the in-app floating window. */
    fun isFragmentViewer(): Boolean = !isActivityViewer()

    /** A PiP refused for want of permission offers the system's PiP settings, unless the host says no. */
    fun isUsePipPermissionDialog(): Boolean = configs.usePipPermissionDialog

    /**
     * Recomputed on every read from the current request, so it follows viewerRequestInfo as it
     * changes.
     */
    val externalServiceId: String? get() = viewerRequestInfo?.externalServiceId

    /**
     * An exact, case-sensitive match; a null type compares false.
     */
    fun isExternalServiceTypeAdNetwork(): Boolean = externalServiceType == "AD_NETWORK"

    /** The host app's service id. */
    val viewerServiceId: String? get() = configs.serviceAppName

    /**
     * Returns an empty string instead of null when the host gave no service app name.
     */
    fun getAceAppName(): String = viewerServiceId.orEmpty()

    fun getExternalServiceName(): String? = configs.serviceAppName

    fun isSolutionExternalProductExpose(): Boolean = solutionExternalProductExpose

    fun isSolutionExternalProductOnlyExpose(): Boolean = solutionExternalProductOnlyExpose

    val isModalWebViewDefaultHeaderType: Boolean get() = configs.isModalWebViewDefaultHeaderType

    fun useServiceAppWebViewForProductDetail(): Boolean = configs.useServiceAppWebViewForProductDetail

    /** The shopping cart's page. */
    fun getCartUrl(): String = app.url.ServiceUrls.cartUrl

    val userResultId: String? get() = userResult?.id

    fun getUserResultUserId(): String? = userResult?.userId

    //region login
    /** The portal's cookies as the web view holds them; they are sent as the API's Cookie header. */
    val naverLoginCookie: String?
        get() = runCatching { CookieManager.getInstance().getCookie(PORTAL_URL) }.getOrNull()

    /**
     * Checks presence only: any non-empty cookie string counts, whatever it holds.
     */
    fun hasNaverLoginCookies(): Boolean = !naverLoginCookie.isNullOrEmpty()

    /**
     * Login is judged from the cookie store alone, with no server check.
     */
    fun isNaverLoggedIn(): Boolean = hasNaverLoginCookies()

    /** Hands a login request of the viewer to the host app, with the URL of the page being watched. */
    fun login(fragment: Fragment, requestLoginType: Int, isCertification: Boolean = false) {
        // The host receives only the current viewer URL, or an empty string without a request.
        // Nothing happens when no listener is set.
        configs.getCalreDexEventListener()?.onLoginRequested(viewerRequestInfo?.url.orEmpty())
    }

    /** Hands the viewer's login to the host app, with the URL of the page being watched. */
    fun loginExternal() {
        // Sends the same call and URL as login, so the host can't tell the two apart from the
        // event.
        configs.getCalreDexEventListener()?.onLoginRequested(viewerRequestInfo?.url.orEmpty())
    }

    /**
     * This and isExternalAuthAccountType both follow isExternalViewer, so exactly one of the pair
     * is true at any time.
     */
    val isNaverAuthAccountType: Boolean get() = !isExternalViewer()

    val isExternalAuthAccountType: Boolean get() = isExternalViewer()

    /** The text that asks a user of an external viewer to log in. */
    val loginDialogText: String get() = ResourceUtils.getString(ChatStrings.StringResIds.loginRequired)

    /**
     * Being logged in externally means holding a non-empty access token; the token's validity
     * isn't checked here.
     */
    fun isExternalLoggedIn(): Boolean = !CalreDexViewerExternalTokenManager.accessToken.isNullOrEmpty()
    //endregion

    //region push
    /** The host app's push device token. */
    val deviceToken: String? get() = configs.deviceToken

    /** Once notifications are on, the host refreshes its push channel, when the device lets it notify. */
    fun refreshPushChannelSettingIfNeeded(context: Context) {
        // The listener is told only while the device lets this app post notifications; while they
        // are blocked, nothing is sent.
        if (!context.needToShowDeviceNaverNotificationSettingDialog()) {
            configs.getCalreDexEventListener()?.onPushChannelSettingRefreshNeeded()
        }
    }

    /** The device blocks this app's notifications, so the user must turn them on in the settings. */
    fun Context.needToShowDeviceNaverNotificationSettingDialog(): Boolean =
        !NotificationManagerCompat.from(this).areNotificationsEnabled()

    /** Opens the device's notification settings of this app, where the user turns alerts on. */
    fun moveDeviceNaverNotificationSetting(context: Context) {
        // FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the settings screen. The
        // package extra points that screen at this app.
        context.startActivity(
            android.content.Intent(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, context.packageName)
                .addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }
    //endregion

    //region share
    fun getServiceLiveShareUrl(liveId: Long): String? =
        configs.getExternalLiveShareUrlStringFormat()?.format(liveId.toString())

    /**
     * Like the live share URL above, the host's format string gets the id as text. A format ending
     * in %s with id 42 gives that format ending in 42. The result is null when the host gave no
     * format.
     */
    fun getServiceReplayShareUrl(liveId: Long): String? =
        configs.getExternalReplayShareUrlStringFormat()?.format(liveId.toString())
    //endregion

    //region cookies
    /** The value of the cookie [key] that the web view holds for [domain]; null without one. */
    fun getWebBrowserCookie(domain: String, key: String): String? {
        // Any failure reading the cookie store yields null, and so a null result.
        val cookies = runCatching { CookieManager.getInstance().getCookie("https://$domain") }.getOrNull()
        // Cookies are split on ';', trimmed, and split once on '='. So for "a=1; b=x=y" the key b
        // yields "x=y". Entries without '=' are skipped, and the first match wins.
        return cookies?.split(";")
            ?.map { it.trim().split("=", limit = 2) }
            ?.firstOrNull { it.size == 2 && it[0] == key }
            ?.get(1)
    }

    /** Stores [cookie] (name to value) for [domain], kept for [expireDuration] ms. */
    fun setWebBrowserCookie(
        domain: String,
        expireDuration: Long,
        cookie: Pair<String, String>,
        path: String = "/",
        commonDomain: String? = null
    ) {
        // Locale.US and the GMT zone keep day and month names in English and the time in GMT, as
        // the cookie expires format needs. An expireDuration of 3600000 sets the expiry one hour
        // from now.
        val expires = java.text.SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", java.util.Locale.US)
            .apply { timeZone = java.util.TimeZone.getTimeZone("GMT") }
            .format(java.util.Date(System.currentTimeMillis() + expireDuration))
        val value = buildString {
            // With defaults, the pair ("k", "v") becomes "k=v; path=/; expires=<date>".
            append("${cookie.first}=${cookie.second}; path=$path; $COOKIE_EXPIRES=$expires")
            // The domain attribute is added only when commonDomain is given, letting the cookie
            // cover that domain rather than only the exact host.
            if (commonDomain != null) append("; domain=$commonDomain")
        }
        CookieManager.getInstance().run {
            setCookie("https://$domain", value)
            // flush writes the cookie store to persistent storage, so the cookie outlives the
            // process.
            flush()
        }
    }
    //endregion
}
