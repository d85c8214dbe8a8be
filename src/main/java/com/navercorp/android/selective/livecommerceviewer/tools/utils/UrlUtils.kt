/*
 * Turns free text into spannable text in which URL-like words are clickable, and finds the first
 * URL-like word in a text. Both entry points split the text on whitespace and pass each piece to
 * isUrl. isUrl adds an https scheme when the piece has none, parses the host with Uri, and checks
 * the host's ending against the domain list. getClickableUrlString puts a UrlClickableSpan on each
 * matching piece and joins the pieces back in order. The span passes its piece to the listener on
 * click and tints it.
 */
package com.navercorp.android.selective.livecommerceviewer.tools.utils

import android.net.Uri
import android.text.Spanned
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import androidx.annotation.ColorInt
import logging.Logger

internal object UrlUtils {
    /**
     * Matching uses endsWith, so a host ending in ".co.kr" also matches ".kr", and the order of
     * entries does not affect the result.
     */
    private val topLevelDomains = listOf(
        ".com",
        ".me",
        ".net",
        ".kr",
        ".site",
        ".org",
        ".info",
        ".xyz",
        ".tw",
        ".co.kr",
        ".pe.kr"
    )

    // A string counts as a URL when its host ends with one of the known domains.
    private fun isUrl(url: String): Boolean {
        val urlWithScheme = if (url.startsWith("https://") || url.startsWith("http://")) {
            url
        } else {
            "https://$url"
        }
        val uri = Uri.parse(urlWithScheme).host ?: return false
        if (uri.isEmpty()) {
            return false
        }

        return topLevelDomains.any { domain ->
            uri.endsWith(domain)
        }
    }

    fun getClickableUrlString(
        targetString: String?,
        @ColorInt color: Int? = null,
        listener: ((String) -> Unit)? = null
    ): SpannableStringBuilder {
        // Otherwise split returns at least one piece, so the reduce below never runs on an empty
        // list.
        if (targetString.isNullOrBlank()) {
            return SpannableStringBuilder()
        }

        // Split around whitespace so the whitespace itself is kept as separate pieces.
        return targetString.split("(?<=\\s)|(?=\\s)".toRegex())
            .map { splitString ->
                SpannableStringBuilder(splitString).apply {
                    if (isUrl(splitString)) {
                        try {
                            setSpan(
                                UrlClickableSpan(
                                    listener = listener,
                                    targetString = splitString,
                                    color = color
                                ), 0, splitString.length,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                        } catch (throwable: Throwable) {
                            // If setting the span fails, the error is logged and the piece is kept
                            // as plain text.
                            Logger.error(
                                UrlUtils::class.java.simpleName,
                                "UrlUtils > getClickableUrlString > targetString=" +
                                    "$targetString, URL=$splitString, message=${throwable.message}",
                                throwable
                            )
                        }
                    }
                }
            }.reduce { acc, spannableStringBuilder ->
                acc.append(spannableStringBuilder)
            }
    }

    fun findUrl(targetString: String): String? {
        // Unlike getClickableUrlString, this drops the whitespace and returns the first matching
        // word unchanged, without an added scheme.
        targetString.split("\\s".toRegex()).forEach {
            if (isUrl(it)) {
                return it
            }
        }

        return null
    }

    /**
     * Keeps the piece's own text, so a click reports the word exactly as it appeared.
     */
    private class UrlClickableSpan(
        val listener: ((String) -> Unit)?,
        val targetString: String,
        val color: Int?,
    ) : ClickableSpan() {
        override fun onClick(widget: View) {
            listener?.invoke(targetString)
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            // When no color is given, the link color set by super stays in place.
            color?.let { ds.color = it }
        }
    }
}
