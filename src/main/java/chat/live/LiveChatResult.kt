/*
 * Holds one chat entry and builds its display text. The nickname prefix is colored, and a question
 * from the given questioner gets a label image in front.
 */
package chat.live

import android.content.Context
import android.text.SpannableStringBuilder
import com.navercorp.android.selective.livecommerceviewer.tools.extension.appendImageSpan
import com.navercorp.android.selective.livecommerceviewer.tools.extension.applyColorResSpan
import res.R

data class LiveChatResult(
  val createdAtMilli: Long?, //채팅 시간
  val commentNo: Long?, //채팅 번호
  val message: String?, //채팅 메세지
  val commentType: String?, //채팅 타입
  val idNo: String?, //아이디번호
  val nickname: String? //닉네임
) {

  // 닉네임에 색을 입히고, 질문자의 질문이면 앞에 라벨 이미지를 붙인다
  fun buildMessageText(context: Context, questionerIdNo: String?): SpannableStringBuilder =
    ("$nickname $message".applyColorResSpan(
      colorResId = R.color.NICKNAME_TEXT_COLOR,
      startIndex = 0,
      endIndex = nickname.orEmpty().length
    ) ?: SpannableStringBuilder(""))
      .let {
        // Only a comment of type QUESTION whose idNo equals a non-null questionerIdNo gets the
        // label.
        if (isQuestionFrom(questionerIdNo)) {
          // Two spaces are inserted first so the image span on index 0 to 1 covers padding, not
          // text. For example, "nick hi" becomes "  nick hi" with the label on the first space.
          it.insert(0, "  ").appendImageSpan(
            context,
            R.drawable.QUESTION_LABEL_RESOURCE,
            0,
            1
          )
        } else {
          it
        }
      }

  private fun isQuestionFrom(questionerIdNo: String?) =
    isQuestionType() && matchesIdNo(questionerIdNo)

  private fun isQuestionType() = commentType == "QUESTION"

  /**
   * A null questionerIdNo never matches, even when idNo is also null.
   */
  fun matchesIdNo(questionerIdNo: String?): Boolean {
    if (questionerIdNo == null) {
      return false
    }
    return idNo == questionerIdNo
  }

}
