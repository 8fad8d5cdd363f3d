package jsbridge

import android.webkit.JavascriptInterface
import cn.valririo.www.hardware.printer.oject.H5PrintFormatter
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.PrintEvent
import com.tencent.smtt.sdk.WebView
import config.PrinterConfig
import logging.Logger

/** "JsToAndroid" of a web page: the page's print templates go to the printers through it. */
class WebTemplatePrintBridge(private val webView: WebView) {
    /** Formats the page's print template and queues it for the receipt printer. */
    @JavascriptInterface
    fun print(templateText: String?) {
        if (templateText.isNullOrEmpty()) {
            return
        }
        PrinterConfig.taskDispatcher.dispatch(H5PrintFormatter(templateText))
        BusProvider.getInstance().post(PrintEvent())
    }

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
