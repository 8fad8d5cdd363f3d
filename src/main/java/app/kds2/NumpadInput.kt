/*
 * Builds numeric input from keypad key codes in one buffer shared by the whole process, and copies
 * it into one shared TextView. Digits 0 to 9 append, 101 deletes the last character, 102 adds a
 * single decimal point, 104 and 105 clear, and 106 leaves the text as is. reset drops the buffer
 * and writes its own text.
 */
package app.kds2

import android.widget.TextView

/**
 * 数字键盘输入状态管理。
 */
class NumpadInput {

    companion object {

        private var inputView: TextView? = null
        private var mStringBuffer: StringBuffer? = null

        fun getInputView(): TextView? = inputView

        fun setInputView(inputView: TextView?) {
            this.inputView = inputView
        }

        fun pressKey(key: Int) {
            if (mStringBuffer == null) {
                mStringBuffer = StringBuffer()
            }

            // A second decimal point is ignored, and the view is not refreshed either.
            if (mStringBuffer!!.indexOf(".") > -1 && key == 102) {
                return
            }

            when (key) {
                101 -> {
                    if (mStringBuffer!!.isNotEmpty()) {
                        mStringBuffer!!.deleteCharAt(mStringBuffer!!.length - 1)
                    }
                }
                102 -> {
                    mStringBuffer!!.append(".")
                }
                104,
                105 -> {
                    mStringBuffer!!.delete(0, mStringBuffer!!.length)
                }
                106 -> {
                    // 不改变输入内容
                }
                else -> {
                    // Codes outside 0..9 that are not listed above change nothing but still
                    // rewrite the view.
                    if (key in 0..9) {
                        // The 8-character cap counts any decimal point, so "1234.567" accepts no
                        // more digits.
                        if (mStringBuffer!!.length >= 8) return
                        mStringBuffer!!.append(key)
                    }
                }
            }

            inputView?.text = mStringBuffer.toString()
        }

        /**
         * 将输入框重置为 "0"。
         *
         * @param inputTextView 要重置的输入框 TextView
         */
        fun resetToZero(inputTextView: TextView) {
            reset(inputTextView, "0")
        }

        /**
         * 将输入框重置为指定文本。
         *
         * @param inputTextView 要重置的输入框 TextView
         * @param initText 重置后的初始文字
         */
        fun reset(inputTextView: TextView, initText: String?) {
            inputView = inputTextView
            // With the buffer dropped, the next key replaces the initial text instead of extending
            // it; for example, after resetToZero, pressing 5 shows "5", not "05".
            mStringBuffer = null
            inputView?.text = initText
        }
    }
}
