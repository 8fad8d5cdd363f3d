/*
 * Shows one cloud report in a web view inside the shared activity_comm_web layout. The title bar
 * shows the "title" extra, and its back text finishes the screen. The action_1_tv and pb_main
 * views are hidden. The web view gets JavaScript, DOM storage and a DialogWebViewClient, then
 * loads the "url" extra through loadUrlAppendGoToCloud.
 */
package cn.valririo.www.valririo_pos_android_new.activity.report

import android.os.Bundle
import android.view.View
import cn.valririo.www.valririo_pos_android_new.activity.comm.DialogWebViewClient
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R
import cn.valririo.www.valririo_pos_android_new.view.ValririoTitleBar
import cn.valririo.www.view.loadUrlAppendGoToCloud
import cn.valririo.www.view.removeUnsafeInterfaces
import com.tencent.smtt.sdk.WebView

/** One report: the cloud page of the extra "url" under the title of the extra "title". */
class ReportDetailActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comm_web)
        findViewById<ValririoTitleBar>(R.id.title_bar).apply {
            setPageName(intent.getStringExtra("title"))
            backTv.setOnClickListener { finish() }
        }
        findViewById<View>(R.id.action_1_tv).visibility = View.GONE
        findViewById<View>(R.id.pb_main).visibility = View.GONE
        findViewById<WebView>(R.id.webview).apply {
            removeUnsafeInterfaces(this)
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            // The client is set before the load, so the first page already goes through it.
            setWebViewClient(DialogWebViewClient())
            loadUrlAppendGoToCloud(intent.getStringExtra("url"))
        }
    }
}
