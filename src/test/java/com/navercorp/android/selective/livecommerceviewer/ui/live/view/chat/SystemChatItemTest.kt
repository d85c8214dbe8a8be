/*
 * Binds a SystemChatItem into an inflated ItemSystemChatBinding and checks that binding sets the
 * message text and resets the text size to the chat_text_size dimension.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.live.view.chat

import android.view.LayoutInflater
import android.widget.FrameLayout
import com.navercorp.android.selective.livecommerceviewer.ui.common.recyclerview.ItemViewHolder
import databinding.ItemSystemChatBinding
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import res.R

@RunWith(RobolectricTestRunner::class)
class SystemChatItemTest {

    @Test
    fun systemRowShowsItsMessageAtTheChatTextSize() {
        val context = RuntimeEnvironment.getApplication()
        val binding = ItemSystemChatBinding.inflate(LayoutInflater.from(context), FrameLayout(context), false)

        // Setting 40 first proves that binding overwrites the size instead of leaving it as it
        // was. The comparison below allows half a pixel of rounding.
        binding.textView.textSize = 40f
        SystemChatItem("The live has started").onBindItem(ItemViewHolder(binding), binding, 0)

        assertEquals("The live has started", binding.textView.text.toString())
        assertEquals(context.resources.getDimension(R.dimen.chat_text_size), binding.textView.textSize, 0.5f)
    }
}
