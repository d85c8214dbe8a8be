/*
 * Gathers the string and number constants the viewer shares: URL schemes and hosts,
 * query-parameter names, action and type codes, HTTP header and cookie names, argument keys and a
 * few sentinel values. It also has one helper that picks the application context. Some values are
 * built from others at compile time through string templates, so changing SHOPPING_LIVE_DOMAIN
 * also changes SHOPPING_LIVE_BASE_URL and VIEW_SHOPPING_LIVE_HOST. Other values are spelled out
 * literally and do not follow such changes. The object holds no mutable state.
 */
package com.navercorp.android.selective.livecommerceviewer.tools

import android.content.Context

object ViewerConstants {
    const val EXTRA_ACTION = "ea"
    const val MODAL_VIEW_NAME = "CalreDexModalView"

    const val LIVEBRIDGE = "livebridge"
    const val INSTANCE_NAME_LIVE_VIEWER = "live-viewer-instance"

    /** The codes of a short-clip page opened again from the replay it had opened. */
    object ShortClipBack {
        const val VIEWER_TYPE_CODE = "SHORTCLIP"
        const val ENTRY_CODE = "REPLAY_BACK"
        const val SOURCE_CODE = "REPLAY"
        const val REFERRER_CODE = "REPLAY"
    }

    @JvmStatic
    fun getAppContext(context: Context): Context {
        return context.applicationContext ?: context
    }

    // ---------------------------------------------------------------------------------------------
    // SHOPPING LIVE DOMAIN ENDPOINT
    const val SHOPPING_LIVE_SCHEME: String = "calredex"
    const val SELECTIVE_SCHEME: String = "SELECTIVE"
    const val SHOPPING_LIVE_NAME: String = "calredex"
    const val SHOPPING_LIVE_DOMAIN: String = "commerce-stream.example"
    const val SHOPPING_LIVE_BASE_URL: String = "https://$SHOPPING_LIVE_DOMAIN"
    const val LIVE_SOLUTION_POLICY_KEY: String = "LIVESOLUTION_OPERATE_POLICY"
    const val PORTAL_DOMAIN: String = "portal.example"
    /**
     * Begins with the same text as the private SELECTIVE_LIVE_PREFIX but is written out in full,
     * so editing that prefix does not change this key.
     */
    const val LIVE_URL_KEY: String = "com.navercorp.android.selective.live.url"

    // ---------------------------------------------------------------------------------------------
    // PARAMETER
    const val TYPE_PARAM: String = "type"
    const val PRODUCT_FROM = "prdFrom"
    const val TIME_PARAM: String = "t"
    const val ESUG_PARAM: String = "esug"
    const val ESUN_PARAM: String = "esun"
    const val TRACKING_PARAM: String = "tr"
    const val ESUA_PARAM: String = "esua"
    const val SRK_PARAM: String = "srk"
    const val ESUK_PARAM: String = "esuk"
    const val REFERER_PARAM: String = "referer"
    const val FROM_PARAM: String = "from"
    const val LIVE_ID_PARAM: String = "liveId"
    const val COMMENT_NO: String = "sCommentNo"
    /**
     * Differs from SHORT_CLIP_ID_PARAM only by its lowercase c, so the two strings are not equal
     * and name different keys.
     */
    const val SHORT_CLIP_ID_PARAM_ALT = "shortclipId"
    /**
     * Holds the same string as EXTERNAL_SERVICE_ID_PARAM, so the two names give the identical key.
     */
    const val EXTERNAL_SERVICE_ID_PARAM_ALT = "externalServiceId"
    const val FROM_MEDIA = "fm"
    const val MOVING_ACTION: String = "movingAction"
    const val SHARE_ACTION: String = "share"
    const val RESOLUTION_PARAM: String = "resolution"
    const val LATENCY_PARAM: String = "latency"
    const val EXTERNAL_SERVICE_ID_PARAM: String = "externalServiceId"
    const val ACTION_CLOSE_POPUP = "CLOSE_POPUP"
    const val NOTI_PARAM: String = "noti"
    const val LIVE_ID_KEY = "LiveID"
    const val IS_NEW_WINDOW: String = "isNewWindow"
    const val TRUE_VALUE: String = "true"
    const val IS_LANDSCAPE_PARAM: String = "isLandscape"
    const val LIMIT_PARAM: String = "lim"
    const val SHORT_CLIP_LIMIT_PARAM: String = "sclim"

    // ---------------------------------------------------------------------------------------------
    // ACTION
    const val ACTION_BROADCAST: String = "BROADCAST"
    const val ACTION_SHORTCLIP: String = "SHORTCLIP"
    const val ACTION_CLICK: String = "CLICK"

    // ---------------------------------------------------------------------------------------------
    // TYPE
    const val TYPE_BROADCAST: String = "BROADCAST"
    const val TYPE_REPLAY: String = "REPLAY"
    const val TYPE_SHORTCLIP: String = "SHORTCLIP"
    const val TYPE_LIVE: String = "LIVE"
    /**
     * Spelled with an underscore, unlike TYPE_SHORTCLIP and ACTION_SHORTCLIP. The two spellings
     * are different strings, so comparisons against one will not match the other.
     */
    const val TYPE_SHORT_CLIP: String = "SHORT_CLIP"

    // ---------------------------------------------------------------------------------------------
    // Layer
    const val LAYER_VIEWER_RIGHT: String = "VIEWER_RIGHT_LAYER"

    // ---------------------------------------------------------------------------------------------
    // HEADER KEY
    const val CPA_HEADER_PREFIX: String = "X-CPA-"
    const val USER_AGENT_HEADER: String = "User-Agent"
    const val SL_CTX_HEADER: String = "X-SL-CTX"
    const val EXTERNAL_SERVICE_ID_HEADER: String = "X-EXTERNAL-SERVICE-ID"
    /**
     * Holds the same header name as EXTERNAL_SERVICE_ID_HEADER.
     */
    const val EXTERNAL_SERVICE_ID_HEADER_ALT: String = "X-EXTERNAL-SERVICE-ID"
    const val EXTERNAL_ACCESS_TOKEN_HEADER: String = "X-EXTERNAL-USER-ACCESS-TOKEN"
    const val CARRIER_HEADER: String = "x-selective-carrier"

    const val SL_SESSION_ID = "slSessionId"

    const val COOKIE_HEADER: String = "Cookie"
    /**
     * Cookie name that ViewerCookieManager.setSlCtxWebCookie uses for the stored session-context
     * value.
     */
    const val SL_CTX_COOKIE: String = "sl_ctx"

    // ---------------------------------------------------------------------------------------------
    const val CHARSET_UTF8: String = "UTF-8"

    // ---------------------------------------------------------------------------------------------
    const val REQUEST_CODE_LOGIN: Int = 2032
    const val REQUEST_CODE_SHARE: Int = 22032
    const val SHORT_CLIP_ID_PARAM: String = "shortClipId"
    const val LIVE_VIEWER_REQUEST_INFO: String = "liveViewerRequestInfo"
    const val BROADCAST_ID_PARAM: String = "broadcastId"
    const val SHORT_CLIP_NAME: String = "shortclip"
    /**
     * Written out literally instead of being built from SHOPPING_LIVE_BASE_URL, so a change to
     * SHOPPING_LIVE_DOMAIN does not reach it.
     */
    const val SHOPPING_LIVE_URL: String = "https://commerce-stream.example/android"

    // ---------------------------------------------------------------------------------------------
    const val SELECTIVE_NAME: String = "SELECTIVE"
    const val LIVE_TYPE: String = "LiveType"
    const val VIEWER_BASIC_INFO: String = "ViewerBasicInfo"
    const val SERVICE_ID: String = "ServiceId"
    const val USER_AGENT_APP: String = "UserAgentApp"
    const val USER_AGENT_INAPP: String = "UserAgentInapp"
    const val DEVICE_UNIQUE_ID: String = "DeviceUniqueID"
    const val SERVICE_APP_NAME: String = "ServiceAppNAME"
    const val SERVICE_APP_VERSION: String = "ServiceAppVersion"
    const val PHASE: String = "Phase"
    const val HEADER_INFO: String = "HeaderInfo"
    const val SELECTIVE_PACKAGE: String = "com.navercorp.android.selective"
    private const val SELECTIVE_LIVE_PREFIX: String = "com.navercorp.android.selective.live."

    // ---------------------------------------------------------------------------------------------
    // ARGUMENT_KEY
    const val POPUP_ACTION: String = "popup"
    const val EXTRAS: String = "extras"
    const val SWIPE: String = "swipe"

    // ---------------------------------------------------------------------------------------------
    // HTTPS, HOST
    const val MOBILE_PORTAL_URL: String = "https://m.portal.example"
    /**
     * The host part of MOBILE_PORTAL_URL, kept as a separate literal that must be edited together
     * with it.
     */
    const val MOBILE_PORTAL_HOST: String = "m.portal.example"

    // ---------------------------------------------------------------------------------------------
    const val GP_ANDROID: String = "gp.android"
    const val LIVEVIEWER_PACKAGE: String = "liveviewer.android"

    // ---------------------------------------------------------------------------------------------
    const val VIEW_SHOPPING_LIVE_HOST: String = "view.$SHOPPING_LIVE_DOMAIN"
    /**
     * ViewerCookieManager passes this as the cookie path, so those cookies apply to every path on
     * the host.
     */
    const val PATH_SEPARATOR: String = "/"
    const val HASH_SEPARATOR: String = "#"

    // ---------------------------------------------------------------------------------------------
    const val MAX_THREAD_COUNT: Int = 4
    /**
     * Same text as SELECTIVE_SCHEME and SELECTIVE_NAME. They are separate constants, so changing
     * one leaves the others as they are.
     */
    const val SELECTIVE_TAG: String = "SELECTIVE"
    const val NO_VALUE_ZERO: Int = 0
    /**
     * NO_VALUE_INT and NO_VALUE_LONG use -1 as the marker for an absent number, while
     * NO_VALUE_ZERO offers 0 for places where zero is the marker.
     */
    const val NO_VALUE_INT: Int = -1
    const val NO_VALUE_LONG: Long = -1
    const val NOT_LOGGED_IN: String = "NOT_LOGGED_IN"
    const val FALSE_VALUE: String = "false"
    const val INDEX_PARAM: String = "index"
    const val HAS_HEADER: String = "hasHeader"

    // ---------------------------------------------------------------------------------------------
    // 라이브 로그 관련
    const val NELO_STORE_URL: String = "https://log-collector.example/_store"
    const val RETURN_PARAMS: String = "returnParams"
    const val ERROR_TYPE: String = "ErrorType"
    const val OFF_FEATURE: String = "offFeature"

    // ---------------------------------------------------------------------------------------------
    // APIGW_ROUTING_KEY
    const val APIGW_ROUTING_KEY: String = "apigw-routing-key"

    // ---------------------------------------------------------------------------------------------
    const val ADNETWORK_POLICY_KEY: String = "ADNETWORK_OPERATE_POLICY"

    // ---------------------------------------------------------------------------------------------
    const val CART_FROM: String = "cartFrom"

    const val HOST_PARAM: String = "host"

    const val SERVER_PHASE_PARAM: String = "serverPhase"

    // ---------------------------------------------------------------------------------------------
    const val SERIAL_NUMBER: String = "sn"
    const val MAX_RETRY_COUNT: Int = 20
}
