/*
 * Shows a web page in a dialog-styled activity with a title bar, taking the args_title and
 * args_url extras and finishing at once when the URL is null or empty. The dialog can be closed in
 * three ways: the title bar's right text, the back key once web history is exhausted, or page
 * script through commUtil's close or serviceRenewalSuccess. Each of these paths sets
 * RESULT_CANCELED before calling finish. The bridge registration and the load are posted from
 * onCreate, as in the untitled dialog.
 */
package cn.valririo.www.valririo_pos_android_new.activity.comm

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.webkit.JavascriptInterface
import android.widget.ProgressBar
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R
import cn.valririo.www.valririo_pos_android_new.view.ValririoDialogTitleBar
import cn.valririo.www.view.loadUrlAppendGoToCloud
import cn.valririo.www.view.removeUnsafeInterfaces
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView

class CommWebWithTitleDialog : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_comm_web_with_title)

        val title = intent.getStringExtra("args_title")
        val url = intent.getStringExtra("args_url")

        if (url.isNullOrEmpty()) {
            // The close is posted, so finish runs after onCreate returns, and the title bar and
            // WebView are never configured.
            closeDialogWithResult()
            return
        }

        findViewById<ValririoDialogTitleBar>(R.id.title_rl).apply {
            setTitleName(title)
            // Finishes directly without stopping or destroying the WebView here; that is left to
            // onDestroy.
            rightTv.setOnClickListener {
                setResult(RESULT_CANCELED)
                finish()
            }
        }

        findViewById<WebView>(R.id.webview).apply {
            removeUnsafeInterfaces(this)
            settings.apply {
                setSupportZoom(true)
                // Zoom defaults to medium density and the initial scale is set to 1 percent; that
                // scale call reaches the WebView through the outer activity because settings is
                // the receiver inside this block.
                setDefaultZoom(WebSettings.ZoomDensity.MEDIUM)
                this@CommWebWithTitleDialog.findViewById<WebView>(R.id.webview).setInitialScale(1)
                useWideViewPort = true
                loadWithOverviewMode = true
                domStorageEnabled = true
                javaScriptEnabled = true
            }
            setWebChromeClient(object : WebChromeClient() {
                override fun onProgressChanged(view: WebView, newProgress: Int) {
                    this@CommWebWithTitleDialog.findViewById<ProgressBar>(R.id.pb_main)?.let { progressBar ->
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
            setWebViewClient(TitleDialogWebViewClient())
            post { loadDialogUrl(url) }
        }
    }

    override fun onDestroy() {
        setResult(RESULT_CANCELED)
        // However the dialog closes (back key, title close button, page), its WebView goes with it.
        findViewById<WebView>(R.id.webview)?.destroy()
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // 返回键 优先返回网页历史记录
        if (keyCode == KeyEvent.KEYCODE_BACK && findViewById<WebView>(R.id.webview).canGoBack()) {
            findViewById<WebView>(R.id.webview).goBack()
            return true
        }

        // 返回键 其次关闭弹框
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Unlike the untitled dialog, back with no history left closes the dialog here and
            // returns true, so the base activity never receives the key.
            setResult(RESULT_CANCELED)
            finish()
            return true
        }
        // Reached only for keys other than back.
        return super.onKeyDown(keyCode, event)
    }

    fun closeDialogWithResult() {
        // Posted so the teardown runs on the main thread after the current callback, including
        // calls that come from page script.
        findViewById<ProgressBar>(R.id.pb_main).post {
            destroyAndFinishDialog()
        }
    }

    private fun destroyAndFinishDialog() {
        if (findViewById<WebView>(R.id.webview) != null) {
            findViewById<WebView>(R.id.webview).apply {
                stopLoading()
                destroy()
            }
        }

        setResult(RESULT_CANCELED)
        finish()
    }

    private fun loadDialogUrl(url: String?) {
        // commUtil is registered before the load so the first page can reach it.
        findViewById<WebView>(R.id.webview).addJavascriptInterface(CommUtilBridge(), "commUtil")
        findViewById<WebView>(R.id.webview).loadUrlAppendGoToCloud(url)
    }

    /**
     * close and serviceRenewalSuccess behave identically, and each posts the same teardown.
     */
    inner class CommUtilBridge {
        @JavascriptInterface
        fun close() {
            closeDialogWithResult()
        }

        @JavascriptInterface
        fun serviceRenewalSuccess() {
            closeDialogWithResult()
        }
    }

    companion object {
    }
}
