/*
 * Derives seconds from the entries of one replay product page: the first entry's second, the last
 * entry's second, and a debug line with every entry's second. Each getter reads the list anew on
 * every access, so nothing is cached. A null or empty list, or a missing timestamp, reaches
 * millisToSeconds as null, and that call decides the resulting value.
 */
package app.replay.model

import com.navercorp.android.selective.livecommerceviewer.tools.extension.millisToSeconds
import logging.logDebug

/**
 * A page of replay product entries. The next field is kept as received.
 */
data class ReplayProductResult(
    val list: List<ReplayProductListResult>?,
    val next: Long?
) {

    /**
     * Only the first entry's timestamp counts, converted to seconds. A null or empty list leaves
     * no entry to read.
     */
    val firstCreatedSecond: Long
        get() = list?.firstOrNull()?.createdAtMilli.millisToSeconds()

    /** The second of the page's last entry: the next page is asked for before playback reaches it. */
    val lastProductsItemSecond: Long
        get() = list?.lastOrNull()?.createdAtMilli.millisToSeconds()

    /**
     * Logs nothing when the list is null. Each timestamp in seconds is followed by a space, for
     * example "10 20 ".
     */
    fun logAllItemCreatedSeconds() {
        // An empty list folds into an empty string, which is still logged. A null list skips
        // logging because both let blocks are skipped.
        list
            ?.let { items ->
                items.fold("") { acc, item -> "$acc${item.createdAtMilli.millisToSeconds()} " }
            }
            ?.let { allItemCreatedSeconds ->
                logDebug("debug_replay_products", "[AllItemCreatedSecond] $allItemCreatedSeconds")
            }
    }
}
