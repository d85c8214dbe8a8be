package com.navercorp.android.selective.livecommerceviewer.tools.extension

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.text.Editable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.text.style.LeadingMarginSpan
import android.text.style.StyleSpan
import android.text.style.SuperscriptSpan
import android.util.Patterns
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import app.url.ServiceUrls
import app.url.UrlEncoder
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.tools.BaselineShiftSpan
import com.navercorp.android.selective.livecommerceviewer.tools.BuildEnvironment
import com.navercorp.android.selective.livecommerceviewer.tools.LiveViewerType
import com.navercorp.android.selective.livecommerceviewer.tools.ShadowSpan
import com.navercorp.android.selective.livecommerceviewer.tools.TextLinkSpan
import com.navercorp.android.selective.livecommerceviewer.tools.TintedImageSpan
import com.navercorp.android.selective.livecommerceviewer.tools.ThumbnailUrlHelper
import com.navercorp.android.selective.livecommerceviewer.tools.glide.ThumbnailType
import com.navercorp.android.selective.livecommerceviewer.tools.preference.CalreDexViewerPreference
import com.navercorp.android.selective.livecommerceviewer.tools.utils.ResourceUtils
import logging.Logger
import res.R
import java.text.NumberFormat
import java.util.Locale

const val TAG = "StringExtension"

/**
 * Replaces every line break of this input with a space.
 * @receiver The input
 * @return the input without line breaks, or null if the input is null.
 */
fun String?.replaceNewlinesWithSpace(): String? = this?.replace("\n", " ")

fun String?.removeNewlinesOrNull(): String? = this?.replace("\n", "")

fun String.removeNewlines(): String = this.replace("\n", "")

/**
 * Adds a session ID query parameter to the URL if available.
 *
 * This extension function attempts to append a session ID parameter to a URL string
 * if session information is available in the viewer preferences.
 *
 * @return The URL with the session ID appended as a query parameter if available,
 *         or the original URL if no session ID is available
 */
fun String.appendSessionId(): String {
    // Retrieve the SL Session ID from the viewer preferences
    val slSessionIdInfo = CalreDexViewerPreference.instance.getSlSessionIdInfo()
        ?: return this  // Return the original URL if no Session ID is found

    // Append the Session ID as a query parameter to URL
    return this.addQueryParams(
        key = "slSessionId",
        value = slSessionIdInfo.value,
    )
}

fun String.appendSwipeId(viewerRequestInfo: CalreDexViewerRequestInfo): String {
    val swipeId = viewerRequestInfo.swipeId
    return if (swipeId != null) {
        this.addQueryParams(key = "swipe", value = swipeId)
    } else {
        this
    }
}

/**
 * Appends thumbnail type information to the thumbnail URL if applicable.
 *
 * Behaviour:
 * - For service thumbnail URLs (stage/real environments), appends type as a query parameter
 * - For other thumbnail URLs, delegates to the type parameter proxy pattern
 *
 * @param thumbnailType The type of thumbnail to use, defaults to ThumbnailType.THUMBNAIL
 * @return The modified thumbnail URL with appropriate type parameter
 */
fun String.toThumbnailUrl(thumbnailType: ThumbnailType = ThumbnailType.THUMBNAIL): String {
    // Service thumbnails take the type as a plain query parameter. Every other URL goes through
    // the proxy builder.
    if (isServiceThumbnailUrl()) {
        return this.addQueryParams(
            key = "type",
            value = thumbnailType.value,
        )
    } else {
        return this.appendTypeParam(thumbnailType.value)
    }
}

/**
 * Checks if a URL matches known service thumbnail URL patterns in the current environment.
 *
 * Environment-specific behaviour:
 * - In STAGE/REAL: matches production thumbnail URLs
 * - In other environments: matches beta/development thumbnail URLs
 *
 * @return `true` if the URL matches service thumbnail pattern for current environment, `false` otherwise
 */
fun String.isServiceThumbnailUrl(): Boolean {
    return when (ServiceUrls.currentPhase) {
        BuildEnvironment.STAGE, BuildEnvironment.REAL -> {
            // Which prefixes count depends on the current build phase, so the same URL can match
            // in one environment and not in another.
            this.startsWith("https://images-a.example") || this.startsWith("https://images-b.example/dthumb")
        }
        else -> {
            this.startsWith("https://beta-images.example/dthumb") || this.startsWith("https://beta-images.example/selected")
        }
    }
}

fun Editable?.consumeEditableText(block: (String) -> Unit) {
    this?.let {
        block(it.toString())
    }
}

internal fun String?.ifNotBlank(block: (String) -> Unit) {
    if (isNullOrBlank()) {
        return
    }
    block(this)
}

fun String?.emptyIfNullOrBlank(): String {
    return if (this.isNullOrBlank()) {
        ""
    } else {
        this
    }
}

fun String?.emptyIfNull(): String {
    return this ?: ""
}

/**
 * Makes the leading part of the string, as long as [target], bold and colored
 * @receiver The string, entire content
 * @param target, string whose length marks the part to style
 * @return string styled from the start up to the length of [target]
 */
fun String.makeBoldColoredSpan(context: Context, target: String, @ColorRes colorRes: Int): SpannableString {
    // The span length comes from target but always starts at 0. A target longer than this string
    // makes setSpan throw.
    return if (isNotBlank() && target.isNotBlank()) {
        SpannableString(this).apply {
            setSpan(
                StyleSpan(Typeface.BOLD),
                0,
                target.length,
                SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE,
            )
            setSpan(
                ForegroundColorSpan(ContextCompat.getColor(context, colorRes)),
                0,
                target.length,
                SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE,
            )
        }
    } else {
        SpannableString(this)
    }
}

/**
 * converts the string representation of the contents of an input into a 64-bit signed long.
 * @receiver The input
 * @return 64-bit signed long, or 0 if the input is null, blank or not a number.
 */
fun String?.safeToLong(): Long {
    // A blank value returns 0 without logging. Only text that is not a number, or is out of range,
    // is logged.
    if (isNullOrBlank()) return 0L
    return try {
        this.toLong()
    } catch (e: Throwable) {
        Logger.e(TAG, "StringExtension > safeToLong > this:$this", e)
        0L
    }
}

/**
 * converts the string representation of the contents of an input into a 32-bit signed int.
 * @receiver The input
 * @return 32-bit signed int, or 0 if the input is null, blank or not a number.
 */
fun String?.safeToInt(): Int {
    if (isNullOrBlank()) return 0
    return try {
        this.toInt()
    } catch (e: Throwable) {
        Logger.e(TAG, "StringExtension > safeToInt > this:$this", e)
        0
    }
}

/**
 * appends an drawable image span from [drawableResId].
 * @receiver The input
 * @param context
 * @param drawableResId, resource id of drawable to show
 * @param start, index to start appending the image span; Range of text span, represented as < inclusive, exclusive >
 * @param end, index to end appending the image span; Range of text span, represented as < inclusive, exclusive >
 * @return the input with image.
 */
fun SpannableStringBuilder?.setDrawableSpan(
    context: Context?,
    @DrawableRes drawableResId: Int,
    start: Int,
    end: Int,
): SpannableStringBuilder? {
    // Span ranges are checked first because setSpan throws on an inverted or out-of-bounds range.
    // An invalid range or a null context leaves the builder unchanged.
    if (this != null && start < end && start >= 0 && end <= length) {
        context?.let {
            this.setSpan(
                TintedImageSpan(context, drawableResId),
                start,
                end,
                SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE,
            )
        }
    }
    return this
}

/**
 * appends an tinted drawable image span from [drawableResId].
 * @receiver The input
 * @param context
 * @param drawableResId resource id of drawable to show
 * @param tintColor color to use for tint
 * @param start, index to start appending the image span; Range of text span, represented as < inclusive, exclusive >
 * @param end index to end appending the image span; Range of text span, represented as < inclusive, exclusive >
 * @return The input with tinted image.
 */
fun SpannableStringBuilder?.setTintedDrawableSpan(
    context: Context?,
    @DrawableRes drawableResId: Int,
    @ColorInt tintColor: Int,
    start: Int,
    end: Int,
): SpannableStringBuilder? {
    if (this != null && start < end && start >= 0 && end <= length) {
        context?.let {
            this.setSpan(
                TintedImageSpan(context, drawableResId, tintColor),
                start,
                end,
                SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE,
            )
        }
    }
    return this
}

/**
 * Applies the color of [colorRes] to the given range of this input.
 * @receiver The input
 * @return the input with the color applied, or null if the input is null or the range is invalid.
 */
fun SpannableStringBuilder?.setForegroundColorRes(
    @ColorRes colorRes: Int,
    start: Int,
    end: Int,
): SpannableStringBuilder? {
    // Unlike setDrawableSpan, an invalid range returns null here, not the input, so callers must
    // handle null.
    if (this != null && start < end && start >= 0 && end <= length) {
        this.setSpan(
            ForegroundColorSpan(ResourceUtils.colorOf(colorRes)),
            start,
            end,
            SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE,
        )
        return this
    }
    return null
}

/**
 * Copies this input and applies the color of [colorResId] to the given range of the copy.
 * @receiver The input
 * @return the colored copy, an uncolored copy if the range is invalid, or null if the input is null.
 */
fun CharSequence?.applyColorResSpan(
    @ColorRes colorResId: Int,
    startIndex: Int,
    endIndex: Int,
): SpannableStringBuilder? {
    if (this == null) return null
    // An invalid range still yields a copy, never null, as long as the receiver is non-null.
    if (startIndex < endIndex && startIndex >= 0 && endIndex <= length) {
        return SpannableStringBuilder(this).apply {
            setSpan(
                ForegroundColorSpan(ResourceUtils.colorOf(colorResId)),
                startIndex,
                endIndex,
                SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE,
            )
        }
    }
    return SpannableStringBuilder(this)
}

/**
 * Applies the text size of [sizeRes] to the given range of this input.
 * @receiver The input
 * @return the input with the size applied, or null if the input is null or the range is invalid.
 */
fun SpannableStringBuilder?.setAbsoluteSizeRes(
    @DimenRes sizeRes: Int,
    start: Int,
    end: Int,
): SpannableStringBuilder? {
    if (this != null && start < end && start >= 0 && end <= length) {
        this.setSpan(
            AbsoluteSizeSpan(ResourceUtils.getDimensionPixelSize(sizeRes)),
            start,
            end,
            SpannableString.SPAN_INCLUSIVE_INCLUSIVE,
        )
        return this
    }
    return null
}

/**
 * Applies a superscript to the given range of this input.
 * @receiver The input
 * @return the input, with the superscript applied if the range is valid.
 */
fun SpannableStringBuilder?.setSuperscript(start: Int, end: Int): SpannableStringBuilder? {
    if (this != null && start < end && start >= 0 && end <= length) {
        this.setSpan(
            SuperscriptSpan(),
            start,
            end,
            SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE,
        )
    }
    return this
}

/**
 * Appends an hex color code to a SpannableStringBuilder.
 * @receiver The string, entire content
 * @param colorString, hex color code (#000000), to append
 *
 *
 * @param start, index to start appending the image span; Range of text span, represented as < inclusive, exclusive >
 * @param end, index to end appending the image span; Range of text span, represented as < inclusive, exclusive >
 * @return The received input with an applied color.
 */
fun SpannableStringBuilder?.appendColoredSpan(colorString: String, start: Int, end: Int): SpannableStringBuilder? {
    if (this != null && start < end && start >= 0 && end <= length) {
        // A malformed color string makes parseColor throw. That is caught, and the builder is
        // returned without a color.
        try {
            val color = Color.parseColor(colorString)
            this.setSpan(
                ForegroundColorSpan(color),
                start,
                end,
                SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE,
            )
        } catch (e: Throwable) {
            Logger.e(
                TAG,
                "appendColoredSpan > colorString:$colorString > start:$start > end:$end > message:${e.message}",
                e,
            )
        }
        return this
    }
    return null
}

internal fun SpannableStringBuilder.appendImageSpan(
    context: Context,
    @DrawableRes drawableRes: Int,
    start: Int,
    end: Int,
    flag: Int = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
): SpannableStringBuilder =
    apply {
        // The range is not checked beforehand, so an out-of-bounds range is logged instead of
        // thrown.
        try {
            this.setSpan(
                ImageSpan(context, drawableRes),
                start,
                end,
                flag,
            )
        } catch (throwable: Throwable) {
            Logger.e(
                "ImageSpan",
                "appendImageSpan error > this:$this > start:$start, end:$end > flag:$flag",
                throwable,
            )
        }
    }

internal fun CharSequence?.makeShadowSpan(
    radius: Float,
    dx: Float,
    dy: Float,
    @ColorInt color: Int,
    flag: Int = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
): SpannableStringBuilder {
    // A null receiver gives an empty builder, so the shadow span covers zero characters.
    if (this == null) return SpannableStringBuilder("")
    return SpannableStringBuilder(this).apply {
        try {
            setSpan(
                ShadowSpan(radius, dx, dy, color),
                0,
                length,
                flag,
            )
        } catch (throwable: Throwable) {
            Logger.e(
                TAG,
                TAG + " > makeShadowSpan message:${throwable.message} > radius:$radius > dx:$dx > dy:$dy > color:$color > flag:$flag",
                throwable,
            )
        }
    }
}

internal fun CharSequence?.makeBaseLineChangeSpan(
    shift: Float,
    start: Int,
    end: Int,
    flag: Int = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
): SpannableStringBuilder =
    SpannableStringBuilder(this).apply {
        try {
            setSpan(
                BaselineShiftSpan(shift.dpToPx().toInt()),
                start,
                end,
                flag,
            )
        } catch (throwable: Throwable) {
            Logger.e(
                "makeBaseLineChangeSpan",
                "makeBaseLineChangeSpan error > ${this@makeBaseLineChangeSpan} > start:$start end:$end > flag:$flag",
                throwable,
            )
        }
    }

internal fun CharSequence?.makeTextSizeSpan(
    size: Int,
    start: Int,
    end: Int,
    flag: Int = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
): SpannableStringBuilder =
    SpannableStringBuilder(this).apply {
        try {
            setSpan(
                AbsoluteSizeSpan(size.dpToPx()),
                start,
                end,
                flag,
            )
        } catch (throwable: Throwable) {
            Logger.e(
                "makeTextSizeSpan",
                "makeTextSizeSpan error > ${this@makeTextSizeSpan} > start:$start end:$end > flag:$flag",
                throwable,
            )
        }
    }

internal fun String?.makeLeadingMarginSpan(first: Int, rest: Int) =
    SpannableString(this).apply {
        val standard = LeadingMarginSpan.Standard(first.dpToPx(), rest.dpToPx())
        // The margin covers the whole text, with first applied to the first line and rest to the
        // following lines.
        setSpan(standard, 0, length, 0)
    }

fun String.makeBoldSpan(target: String): SpannableStringBuilder {
    return if (isNotBlank() && target.isNotBlank() && contains(target)) {
        SpannableStringBuilder(this).applyBoldSpan(target)
    } else {
        SpannableStringBuilder(this)
    }
}

fun SpannableStringBuilder.applyBoldSpan(target: String): SpannableStringBuilder {
    if (this.isNotBlank() && target.isNotBlank()) {
        if (this.contains(target)) {
            // Only the first occurrence of target is bolded.
            val start = this.indexOf(target)
            this.setSpan(
                StyleSpan(Typeface.BOLD),
                start,
                start + target.length,
                SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE,
            )
        }
    }
    return this
}

/**
 * Applies a clickable span to a specific substring within a string.
 *
 * @receiver The original string containing the clickable text.
 * @param context Context used to create the clickable span.
 * @param colorRes Optional color resource ID for the clickable text color.
 * @param clickableText The substring within the receiver that should be clickable.
 * @param action Callback invoked when the clickable span is tapped.
 * @return A [SpannableStringBuilder] with the clickable span applied, the unchanged text if no match is found,
 *         or an empty builder if the receiver is null or blank.
 */
fun String?.makeClickableSpan(
    context: Context,
    @ColorRes colorRes: Int? = R.color.text_0084FF,
    clickableText: String,
    action: () -> Unit,
): SpannableStringBuilder {
    val parentString = this
    // A null or blank text yields an empty builder rather than the original.
    if (parentString.isNullOrBlank()) return SpannableStringBuilder()

    return SpannableStringBuilder(parentString).apply {
        val clickableIndex = parentString.indexOf(clickableText)
        // Returning inside apply leaves the builder unchanged when the substring is missing.
        if (clickableIndex == -1) return this

        val clickableSpan = TextLinkSpan(context, colorRes, action)
        setSpan(clickableSpan, clickableIndex, clickableIndex + clickableText.length, 0)
    }
}

fun SpannableStringBuilder?.applyClickableSpan(
    context: Context,
    @ColorRes colorRes: Int?,
    clickableText: String,
    action: () -> Unit,
): SpannableStringBuilder {
    // A null or blank builder is replaced by a new empty one, not returned.
    if (this.isNullOrBlank()) return SpannableStringBuilder()
    val index = this.indexOf(clickableText)
    if (index == -1) return this

    this.setSpan(
        TextLinkSpan(context, colorRes, action), // create the clickable span
        index, // starting index of clickableText index
        index + clickableText.length, // ending index of clickableText index
        0,
    )
    return this
}

/**
 * Add query parameter(key=value) to this String
 * case 1: when 1st parameter is attached
 * @example: "1 plus 2" addQueryParam("eq", "is") --> "1 plus 2?eq=is"
 * case 2: when any queryParam(s) are attached before
 * @example: "1 plus 2?any=param" addQueryParam("eq", "is") --> "1 plus 2?any=param&eq=is"
 */
fun String.addQueryParams(key: String, value: String): String {
    // This check only matches the exact pair. The same key with a different value still gets
    // appended, so the key can end up in the query twice.
    if (this.contains("$key=$value")) {
        return this
    } else {
        // Any "?" anywhere in the string, including one inside a fragment, makes the new pair join
        // with "&".
        return if (this.contains("?")) {
            "${this}&$key=$value"
        } else {
            "${this}?$key=$value"
        }
    }
}

/**
 * Adds the query parameter (key=value) only when [value] is neither null nor blank.
 */
fun String.addQueryParamsIfNotBlank(key: String, value: String?): String {
    return if (!value.isNullOrBlank()) {
        this.addQueryParams(key, value)
    } else {
        this
    }
}

/**
 * Checks if the given key is present in the query of this URL.
 * If present, the value of that key is encoded; other parameters are kept as they are.
 * @receiver url in which key value is to be encoded
 * @param paramName  - the key for which encoding to apply
 */
fun String?.encodeQueryParamIfPresent(paramName: String): String {
    if (this.isNullOrBlank()) return ""

    val oldString = this // in case exception occurred
    // On any parse or build failure the untouched input is returned, so callers always get a
    // usable string.
    return runCatching {
        val uri = Uri.parse(this)
        // The query is cleared and rebuilt so that parameter order is kept and only the named
        // value changes.
        val builder = uri.buildUpon().clearQuery()
        val queryParameterNames = uri.queryParameterNames

        // When the parameter is absent, the URL is returned as parsed and nothing is rebuilt.
        if (queryParameterNames.contains(paramName)) {
            queryParameterNames.forEach { name ->
                if (name == paramName) {
                    // getQueryParameter has already decoded the value, so the value is encoded
                    // from its decoded form. A missing value or a null encoder result becomes an
                    // empty value.
                    val encodedValue = uri.getQueryParameter(name)?.let { value ->
                        UrlEncoder.encode(value) ?: ""
                    } ?: ""
                    builder.appendQueryParameter(name, encodedValue)
                } else {
                    // For a repeated key only its first value is kept, because getQueryParameter
                    // returns just the first one.
                    builder.appendQueryParameter(name, uri.getQueryParameter(name))
                }
            }
            builder.toString()
        } else {
            uri.toString()
        }
    }.onFailure {
        Logger.e(TAG, "StringExtension > encodingSpecificParamValueIfHas > errorMessage=${it.message}", it)
    }.getOrNull() ?: oldString
}

/**
 * updates value of the given query parameter of a String ( parameterKey , newValue )
 * in case provided key is not present it will simply append queryParameter to string
 * @example "1 plus 2?eq=sum" updateUrlParameter("eq", "is") --> "1 plus 2?eq=is"
 */
fun String?.updateUrlParameter(parameterKey: String, updatedValue: String?): String {
    // A null receiver gives an empty string, but a blank or null new value returns the URL
    // unchanged.
    if (this == null) return ""
    if (updatedValue.isNullOrBlank()) return this

    val oldUrl = this // in case exception occurred
    return runCatching {
        val uri = Uri.parse(this)
        val queryParameterNames = uri.queryParameterNames
        val builder = uri.buildUpon().clearQuery()

        // An existing key is replaced in place, keeping its position. A missing key is appended
        // after all the other parameters.
        if (queryParameterNames.contains(parameterKey)) {
            queryParameterNames.forEach { name ->
                if (name == parameterKey) {
                    builder.appendQueryParameter(name, updatedValue)
                } else {
                    builder.appendQueryParameter(name, uri.getQueryParameter(name))
                }
            }
        } else {
            queryParameterNames.forEach { name ->
                builder.appendQueryParameter(name, uri.getQueryParameter(name))
            }
            builder.appendQueryParameter(parameterKey, updatedValue)
        }

        builder.toString()
    }.onFailure {
        Logger.e(TAG, "StringExtension > updateUrlParameter > url=$this, message:${it.message}", it)
    }.getOrNull() ?: oldUrl
}

/**
 * Checks whether the given string starts with an `http://` scheme.
 * @receiver The string to be checked
 * @return `true` if the string starts with "http://", `false` otherwise
 */
internal fun String.startsWithWebUrl(): Boolean {
    val matcher = Patterns.WEB_URL.matcher(this)
    // Only the first match decides the result. The loop body always returns, so it runs at most
    // once, and the URL must begin at index 0.
    while (matcher.find()) {
        val section = matcher.group()
        return this.indexOf(section) == 0
    }
    return false
}

/**
 * Returns the viewer type matching the first path segment of this URL.
 *
 * @return the viewer type, or null if the segment is unknown or the URL can't be parsed.
 */
internal fun String?.getViewerType(): LiveViewerType? {
    return try {
        // The first path segment picks the type. A URL with no path segments makes first() throw,
        // and the catch turns that into null.
        Uri.parse(this).pathSegments?.first()?.let { path ->
            when (path) {
                "lives" -> LiveViewerType.LIVE
                "replays" -> LiveViewerType.REPLAY
                "shortclips" -> LiveViewerType.SHORT_CLIP
                else -> null
            }
        }
    } catch (e: Throwable) {
        Logger.e(TAG, "getViewerType > $this > message:${e.message}", e)
        null
    }
}

/**
 * Extension function to get the last path segment of a URI string.
 *
 * @return The last path segment of the URI, or an empty string if there is none or parsing fails.
 */
internal fun String.lastPathSegment(): String {
    return runCatching { this.toUri().lastPathSegment }.getOrNull().emptyIfNull()
}

/**
 * Converts the received string into a https which has / at the end.
 *
 * @receiver The string to be converted.
 * @return The converted string.
 */
internal fun String.toHttpsUrlWithSlash(): String {
    var url = this
    // Any prefix starting with "http" counts, so both http and https URLs are left with their
    // scheme.
    if (!url.startsWith("http")) {
        url = "https://$url" // when url is without http append url with https
    }
    if (!url.endsWith("/")) {
        url = "$url/" // when url not ends with / then append / to url
    }
    return url
}

fun String?.orDefault(value: String): String {
    return if (this.isNullOrEmpty()) {
        value
    } else {
        this
    }
}

/**
 * Builds the thumbnail URL for the given [type].
 *
 * @param type The thumbnail type value.
 * @return The built URL, or this URL if it is blank or no URL could be built.
 */
internal fun String.appendTypeParam(type: String): String {
    // A blank URL is returned as is. A non-blank one is replaced by the proxy URL when one is
    // built, and falls back to itself when the result is null.
    return isNotBlank().ifTrue(ThumbnailUrlHelper.buildProxyUrl(this, type)) ?: this
}

/**
 * Builds the thumbnail URL for the given range.
 *
 * @param low The lower range value.
 * @param high The upper range value.
 * @return The built URL, or this URL if it is blank or no URL could be built.
 */
internal fun String.appendRangeParam(low: String, high: String): String {
    return isNotBlank().ifTrue(ThumbnailUrlHelper.appendSizeParam(this, low, high)) ?: this
}

fun String?.filterAlphanumeric(): String {
    if (this == null) return ""
    return this.replace(Regex("[^A-Za-z0-9]"), "")
        .filterNot { it.isWhitespace() }
}

/**
 * The literal text "null" counts as empty, which covers values that were serialized from null.
 */
val String?.isNullOrEmptyOrLiteralNull: Boolean
    get() = this.isNullOrEmpty() || this == "null"

fun String?.collapseSpaces(): String? {
    return this?.replace(Regex(" +"), " ")
}

fun String?.collapseWhitespaces(): String? {
    // Tabs and newlines also collapse into a single space, unlike collapseSpaces.
    return this?.replace(Regex("\\s+"), " ")
}

fun String?.trimAndCollapseSpaces(): String? {
    return this?.collapseSpaces()?.trim()
}

val String?.isCalreDexUrl: Boolean
    get() = this?.lowercase()?.contains("viewer.example") == true

fun String?.normalizeSingleLine(): String? {
    return this?.replaceNewlinesWithSpace()?.trimAndCollapseSpaces()
}

/**
 * Cuts the string to [maxLength] characters and appends "..." when it is at least that long.
 */
fun String?.ellipsize(maxLength: Int): String {
    if (this == null || this.isBlank()) return ""
    // The cut happens even at exactly maxLength, so a 10-character string with maxLength 10 still
    // gets "..." appended.
    if (this.length >= maxLength) {
        return this.substring(0, maxLength) + "..."
    }
    return this
}

/**
 * Replaces the range [start, end) with [replacement] when the range lies within the string.
 */
fun String?.replaceRangeSafely(start: Int, end: Int, replacement: String): String {
    if (this == null) return ""
    // Both ends may equal length, so an empty range at the end inserts the replacement. An
    // inverted or out-of-range pair returns the input unchanged.
    return if (start in 0..length && end in 0..length && start <= end) {
        this.replaceRange(start, end, replacement).toString()
    } else {
        this
    }
}

/**
 * Returns the substring [start, end) when the range lies within the string, otherwise the string itself.
 */
fun String?.substringSafely(start: Int, end: Int): String {
    // Null gives "", and a blank string is returned as is.
    if (this == null || this.isBlank()) return this ?: ""
    // The start must be a valid index below length, so a range that starts at length returns the
    // whole string rather than "".
    return if (start in 0 until length && end in 0..length && end - start >= 0) {
        this.substring(start, end)
    } else {
        this
    }
}

internal fun Int.formatWithGrouping(): String = NumberFormat.getInstance(Locale.US).format(this)

/**
 * Values under 10,000 are shown with digit grouping, from 10,000 to 99,999 as tens of thousands
 * with one decimal, and above that as whole tens of thousands. For example, 12,345 gives thousand
 * = 12 and remainder = 2, so "1.2만"; 30,500 gives thousand = 30 and remainder = 0, so "3만". Digits
 * past the first decimal are dropped, never rounded.
 */
internal fun Int.formatKoreanCount(): String {
    return when {
        // Negative counts skip grouping and unit conversion and are shown as plain digits.
        this < 0 -> this.toString()
        this < 10000 -> this.formatWithGrouping()
        this < 100_000 -> {
            val thousand = this / 1_000
            val remainder = thousand % 10
            if (remainder == 0) {
                "${thousand / 10}만"
            } else {
                "${thousand / 10}.${remainder}만"
            }
        }
        else -> "${this / 10_000}만"
    }
}

fun String?.parseLongSafely(): Long {
    return try {
        // Null gives 0, and any parse failure also gives 0, with nothing logged.
        this?.toLong() ?: 0L
    } catch (e: Throwable) {
        0L
    }
}

internal fun String?.parseLongOrZero(): Long {
    return try {
        // The parsed value is treated as minutes. A null receiver passes null into the conversion.
        this?.toLong().minutesToMillis()
    } catch (e: Throwable) {
        0L
    }
}

internal fun String?.parseLongOrZeroVariant(): Long {
    return try {
        this?.toLong().secondsToMillis()
    } catch (e: Throwable) {
        0L
    }
}

internal fun String?.parseLongOrZeroHours(): Long {
    return try {
        this?.toLong().hoursToMillis()
    } catch (e: Throwable) {
        0L
    }
}
