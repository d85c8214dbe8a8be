/*
 * Turns a possibly null list of chat results into chat list items that share one user id and one
 * long-click handler.
 */
package chat.live

import com.navercorp.android.selective.livecommerceviewer.ui.common.recyclerview.RecyclerItem
import com.navercorp.android.selective.livecommerceviewer.ui.live.view.chat.UserChatItem

fun toChatItems(data: List<LiveChatResult>?, userId: String, onLongClick: (RecyclerItem<*>) -> Boolean): List<UserChatItem> {
  if (data == null) {
    return emptyList()
  }
  return data.map {
    UserChatItem(it, userId, onLongClick)
  }
}
