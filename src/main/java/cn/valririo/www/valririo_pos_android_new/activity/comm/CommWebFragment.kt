package cn.valririo.www.valririo_pos_android_new.activity.comm

import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.webkit.JavascriptInterface
import cn.valririo.www.app.ManagerApp
import logging.Logger

/** Pieces of the web container shared by its pages. */
class CommWebFragment {
    /** "keyboardUtil" of a web page: shows and hides the soft keyboard for the page at [url]. */
    class KeyboardBridge(private val url: String?) {
        private val manager: InputMethodManager
            get() = ManagerApp.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        @JavascriptInterface
        fun showKeyboard() {
            Logger.i("keyboardUtil.showKeyboard $url")
            manager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
        }

        @JavascriptInterface
        fun hideKeyboard() {
            Logger.i("keyboardUtil.hideKeyboard $url")
            manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }
}
