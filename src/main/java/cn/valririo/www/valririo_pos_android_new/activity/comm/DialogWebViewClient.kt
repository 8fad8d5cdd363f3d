package cn.valririo.www.valririo_pos_android_new.activity.comm

import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

/** Keeps the links of the web dialog inside its view. */
class DialogWebViewClient : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
        url?.let { view.loadUrl(it) }
        return true
    }
}

/** Keeps the links of the titled web dialog inside its view. */
class TitleDialogWebViewClient : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
        url?.let { view.loadUrl(it) }
        return true
    }
}
