/*
 * Hosts a full-screen web page whose URL, title, title-bar visibility and debug flag arrive as
 * intent extras. It finishes at once when the URL is null or empty. onCreate configures the
 * WebView and both clients, then posts setupWebView so that the kernel log, the JavaScript bridges
 * and the page load run on a later main-thread pass. The title bar's back view and page script
 * both close through closeWebPage, which posts destroyAndFinish to stop and destroy the WebView
 * before finishing with RESULT_CANCELED. In debug mode, console output, page start and finish
 * events and kernel details fill an on-screen log that keeps only the latest 200 entries.
 */
package cn.valririo.www.valririo_pos_android_new.activity.comm

import android.graphics.Bitmap
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.webkit.JavascriptInterface
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import cn.valririo.www.otto.PrintEvent
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R
import cn.valririo.www.valririo_pos_android_new.view.ValririoTitleBar
import cn.valririo.www.view.loadUrlAppendGoToCloud
import cn.valririo.www.view.removeUnsafeInterfaces
import com.squareup.otto.Subscribe
import com.tencent.smtt.export.external.interfaces.ConsoleMessage
import com.tencent.smtt.sdk.QbSdk
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import jsbridge.ProductRequestBridge
import jsbridge.WebTemplatePrintBridge
import logging.Logger

class CommWebActivity : BaseActivity() {
    /**
     * Created in setupWebView, so it stays null until the posted setup runs, and onPrintEvent
     * drops events until then.
     */
    private var webTemplatePrintBridge: WebTemplatePrintBridge? = null
    /**
     * Read once from the args_debug_mode extra; while false, appendDebugLog discards every
     * message.
     */
    private var debugMode = false
    /**
     * Debug panel entries, oldest first, which appendDebugLog trims to 200.
     */
    private val logLines = mutableListOf<String>()
    private val timeFormat = SimpleDateFormat("HH:mm:ss.SSS", Locale.CHINA)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        beforeSetContentView()
        setContentView(R.layout.activity_comm_web)

        val url = intent.getStringExtra("args_url")
        val title = intent.getStringExtra("args_title")
        val hideTitleBar = intent.getBooleanExtra("args_hide_title_bar", false)
        debugMode = intent.getBooleanExtra("args_debug_mode", false)

        // Closes before the title bar or WebView is configured, so no client or bridge is ever
        // installed for an empty URL.
        if (url.isNullOrEmpty()) {
            closeWebPage()
            return
        }

        if (title.isNullOrEmpty().not()) {
            findViewById<ValririoTitleBar>(R.id.title_bar).setPageName(title)
        }

        if (hideTitleBar) {
            findViewById<ValririoTitleBar>(R.id.title_bar).visibility = View.GONE
        }

        // 普通网页容器只保留返回按钮，关闭本页会销毁容器并停止继续加载。
        findViewById<AppCompatTextView>(R.id.action_1_tv).visibility = View.GONE
        // The title bar's back view closes the whole page instead of walking web history; only the
        // hardware back key in onKeyDown goes back through history.
        findViewById<ValririoTitleBar>(R.id.title_bar)
            .findViewById<View>(R.id.back_tv)
            .setOnClickListener { onBackTitleClick() }

        setupDebugPanel(url)

        findViewById<WebView>(R.id.webview).apply {
            removeUnsafeInterfaces(this)
            settings.apply {
                setSupportZoom(true)
                useWideViewPort = true
                loadWithOverviewMode = true
                domStorageEnabled = true
                javaScriptEnabled = true
            }
            setWebChromeClient(object : WebChromeClient() {
                // Copies the level, text, source and line number into the debug log; returning
                // true marks the message as handled.
                override fun onConsoleMessage(cm: ConsoleMessage): Boolean {
                    appendDebugLog("控制台[${cm.messageLevel()}] ${cm.message()}\n来源：${cm.sourceId()}:${cm.lineNumber()}")
                    return true
                }

                override fun onProgressChanged(view: WebView, newProgress: Int) {
                    this@CommWebActivity.findViewById<ProgressBar>(R.id.pb_main)?.let { progressBar ->
                        if (newProgress == 100) {
                            progressBar.progress = 100
                            progressBar.visibility = View.GONE
                        } else {
                            progressBar.progress = newProgress
                            progressBar.visibility = View.VISIBLE
                        }
                    }
                }
            })
            setWebViewClient(object : WebViewClient() {
                override fun onPageFinished(view: WebView, url: String?) {
                    super.onPageFinished(view, url)
                    // The print bridge is told about each finished page whether or not debug mode
                    // is on.
                    WebTemplatePrintBridge.onPageFinished(view)
                    url?.takeIf { it.isNotEmpty() }?.let {
                        appendDebugLog("页面加载完成：$it")
                    }
                }

                override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    url?.takeIf { it.isNotEmpty() }?.let {
                        appendDebugLog("开始加载URL：$it")
                    }
                }
            })
            // Deferred with post so the bridges and the first load run after onCreate has
            // returned.
            post { setupWebView(url) }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // 返回键 优先返回网页历史记录
        if (keyCode == KeyEvent.KEYCODE_BACK && findViewById<WebView>(R.id.webview).canGoBack()) {
            findViewById<WebView>(R.id.webview).goBack()
            return true
        }
        // With no web history left, the base activity decides what the key does.
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Forwards Otto print events to the print bridge; the ?. call skips them while the bridge is
     * still null.
     */
    @Subscribe
    fun onPrintEvent(event: PrintEvent) {
        webTemplatePrintBridge?.handlePrintEvent(event)
    }

    /**
     * 关闭当前普通网页容器。主动关闭时先销毁 WebView，阻断后续页面继续加载。
     */
    fun closeWebPage() {
        // Posting defers the teardown out of the current callback, so it runs on the main thread
        // even when a JavaScript bridge method, which need not run there, asks to close.
        findViewById<ValririoTitleBar>(R.id.title_bar).post {
            destroyAndFinish()
        }
    }

    private fun appendDebugLog(message: String) {
        if (debugMode.not() || message.isEmpty()) {
            return
        }

        // Example: a message logged at 09:05:03.042 is stored as "[09:05:03.042] message".
        val time = timeFormat.format(Date())
        logLines.add("[$time] $message")
        // Once a 201st entry is added, the oldest is removed, so the panel never holds more than
        // 200.
        while (logLines.size > 200) {
            logLines.removeAt(0)
        }
        // Entries are separated by a blank line, and the scroll to the bottom is posted so it
        // happens after the new text is laid out.
        findViewById<TextView>(R.id.debug_log_tv).text = logLines.joinToString("\n\n")
        findViewById<ScrollView>(R.id.debug_scroll_sv).post {
            findViewById<ScrollView>(R.id.debug_scroll_sv).fullScroll(ScrollView.FOCUS_DOWN)
        }
    }

    private fun destroyAndFinish() {
        if (findViewById<WebView>(R.id.webview) != null) {
            findViewById<WebView>(R.id.webview).apply {
                // Stopping first halts any load in progress before the WebView is torn down.
                stopLoading()
                destroy()
            }
        }
        setResult(RESULT_CANCELED)
        finish()
    }

    private fun setupDebugPanel(url: String?) {
        // Outside debug mode the panel is hidden and the clear button gets no listener.
        findViewById<LinearLayout>(R.id.debug_panel_ll).visibility = if (debugMode) View.VISIBLE else View.GONE
        if (debugMode.not()) {
            return
        }
        findViewById<TextView>(R.id.debug_clear_tv).setOnClickListener {
            logLines.clear()
            findViewById<TextView>(R.id.debug_log_tv).text = ""
        }
        appendDebugLog("调试模式已开启")
        if (url.isNullOrEmpty().not()) {
            appendDebugLog("传入URL：$url")
        }
    }

    /**
     * Logs whether the X5 extension is present, with the TBS core and SDK versions, to both the
     * Logger and the debug panel; any exception is caught and logged as a message instead.
     */
    private fun logWebViewKernel() {
        runCatching {
            val isX5 = findViewById<WebView>(R.id.webview).x5WebViewExtension != null
            val message = "CommWebActivity webview kernel=${if (isX5) "X5" else "SystemWebView"}, isX5Core=$isX5, tbsCoreVersion=${QbSdk.getTbsVersion(this)}, tbsSdkVersion=${QbSdk.getTbsSdkVersion()}"
            Logger.getInstance().log(message)
            appendDebugLog(message)
        }.onFailure { throwable ->
            val message = "CommWebActivity webview kernel log error=${throwable.message}"
            Logger.getInstance().log(message)
            appendDebugLog(message)
        }
    }

    private fun onBackTitleClick() {
        closeWebPage()
    }

    private fun setupWebView(url: String?) {
        logWebViewKernel()
        // The bridges are registered before loadUrlAppendGoToCloud, so the first page already sees
        // commUtil, keyboardUtil, ProductRequest and the print bridge.
        findViewById<WebView>(R.id.webview).addJavascriptInterface(CommUtilBridge(), "commUtil")
        findViewById<WebView>(R.id.webview).addJavascriptInterface(CommWebFragment.KeyboardBridge(url), "keyboardUtil")
        findViewById<WebView>(R.id.webview).apply {
            webTemplatePrintBridge = WebTemplatePrintBridge(this)
            // 注入方法(JavaScript调用Java)
            addJavascriptInterface(ProductRequestBridge(this), "ProductRequest")
            // One bridge instance is exposed under both JsToAndroid and JSToAndroid, so pages
            // using either spelling reach the same object.
            addJavascriptInterface(webTemplatePrintBridge, "JsToAndroid")
            addJavascriptInterface(webTemplatePrintBridge, "JSToAndroid")
            loadUrlAppendGoToCloud(url)
        }
    }

    /**
     * Both script calls close the page the same way, and neither passes any result back.
     */
    inner class CommUtilBridge {
        @JavascriptInterface
        fun close() {
            closeWebPage()
        }

        @JavascriptInterface
        fun serviceRenewalSuccess() {
            closeWebPage()
        }
    }

    companion object {
    }
}
