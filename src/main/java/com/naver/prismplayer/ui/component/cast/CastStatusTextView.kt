/*
 * Displays which cast device is connecting or playing. onOptionSelected first reflects the
 * player's current cast device, then follows the remote event stream to update the text and
 * visibility as devices connect, activate, disconnect or deactivate. onOptionChanged only clears
 * the stored context.
 */
package com.naver.prismplayer.ui.component.cast

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.naver.prismplayer.player.cast.CastEvent
import com.naver.prismplayer.ui.PanelListener
import com.naver.prismplayer.ui.UiContext
import com.naver.prismplayer.ui.extensions.compareAndSetText
import com.naver.prismplayer.utils.monitor

/**
 * 캐스팅 상태 텍스트.
 * 장착하여 캐스팅 되고있는 상태를 확인할 수 있습니다.
 */
open class CastStatusTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr), PanelListener {

    private var uiContext: UiContext? = null
    override fun onOptionSelected(uiContext: UiContext) {
        this.uiContext = uiContext
        uiContext.player?.castDevice?.let {
            visibility = View.VISIBLE
            // selectedState true gives "<name> 재생 중" (playing), otherwise "<name> 연결 중"
            // (connecting). With no current cast device, text and visibility are left as they
            // were.
            text = if (it.selectedState.value) "${it.getName()} 재생 중" else "${it.getName()} 연결 중"
        }
        // Connect and activate show the matching label; disconnect and deactivate clear the text
        // and use GONE so the view takes no layout space. Other events change nothing.
        uiContext.remoteEvent.monitor(false) {
            when (it) {
                is CastEvent.DeviceConnected -> {
                    compareAndSetText("${it.castDevice.getName()} 연결 중")
                    visibility = View.VISIBLE
                }
                is CastEvent.DeviceDisconnected -> {
                    compareAndSetText("")
                    visibility = View.GONE
                }
                is CastEvent.DeviceActivated -> {
                    compareAndSetText("${it.castDevice.getName()} 재생 중")
                    visibility = View.VISIBLE
                }
                is CastEvent.DeviceDeactivated -> {
                    compareAndSetText("")
                    visibility = View.GONE
                }
                else -> {}
            }
        }
    }

    override fun onOptionChanged(uiContext: UiContext) {
        this.uiContext = null
    }
}
