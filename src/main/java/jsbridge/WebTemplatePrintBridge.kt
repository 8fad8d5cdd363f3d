package jsbridge

import cn.valririo.www.otto.PrintEvent
import com.tencent.smtt.sdk.WebView
import logging.Logger

/** "JsToAndroid" of a web page: the page's print templates go to the printers through it. */
class WebTemplatePrintBridge(private val webView: WebView) {
    /** A print request was handled: the page hears of it through its onPrintFinished(). */
    fun handlePrintEvent(event: PrintEvent) {
        webView.evaluateJavascript("window.onPrintFinished && window.onPrintFinished()", null)
    }

    companion object {
        @JvmStatic
        fun onPageFinished(view: WebView) {
            Logger.i("WebTemplatePrintBridge page finished: " + view.url)
        }
    }
}
