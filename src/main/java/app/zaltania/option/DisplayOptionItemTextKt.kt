/*
 * Builds an option item's list text, putting a colored same-day dispatch label in front when the
 * item is flagged.
 */
package app.zaltania.option

import android.text.SpannableStringBuilder
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setForegroundColorRes
import com.navercorp.android.selective.livecommerceviewer.tools.utils.ResourceUtils
import res.R

internal val DisplayOptionItemInfo.displayText: SpannableStringBuilder?
    get() {
        // A missing display name gives an empty builder, never null.
        if (displayOptionName == null) {
            return SpannableStringBuilder()
        }

        return if (todayDispatch == true) {
            val todayDispatchText = ResourceUtils.getString(R.string.today_dispatch)
            // Only the label's characters, 0 until its length, get the color picked by isEnabled;
            // a 4-char label colors indices 0–3 and leaves the space plain.
            SpannableStringBuilder("$todayDispatchText ")
                .append(displayOptionName)
                .setForegroundColorRes(
                    if (isEnabled) R.color.today_dispatch_text_enabled else R.color.today_dispatch_text_disabled,
                    start = 0,
                    end = todayDispatchText.length
                )
        } else {
            SpannableStringBuilder(displayOptionName)
        }
    }
