/*
 * Shows a menu of report entries, each gated by a permission ID checked through AppConfig on every
 * tap. A granted tap goes through openReport, which shows a loading indicator and sets up a token
 * request whose success handler builds the report URL and starts ReportDetailActivity with title
 * and url extras. Failure paths end in a toast. onCreate must assign the binding before initViews
 * wires the click handlers.
 */
package cn.valririo.www.valririo_pos_android_new.activity.report

import android.content.Intent
import android.os.Bundle
import android.view.View
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity
import cn.valririo.www.valririo_pos_android_new.databinding.ActivityReportBinding
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R
import com.android.volley.VolleyError
import api.ApiRequest
import java.net.URLEncoder
import config.AppConfig

class ReportActivity : BaseActivity() {
    /**
     * Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: ActivityReportBinding

    /**
     * Each row is bound by function reference; the handlers ignore the clicked view.
     */
    override fun initViews() = binding.run {
        titleBar.findViewById<View>(R.id.back_tv).setOnClickListener(::onBackClick)
        realTimeBusinessSummary.setOnClickListener(::onRealTimeSummaryClick)
        businessPeriodSaleStatistics.setOnClickListener(::onBusinessPeriodClick)
        productSale.setOnClickListener(::onProductSaleClick)
        promotionGroupStatistics.setOnClickListener(::onPromotionGroupClick)
        estimateProductStockLog.setOnClickListener(::onStockLogClick)
        privilegeCardUsageLog.setOnClickListener(::onPrivilegeCardLogClick)
    }

    private fun onBackClick(view: View) {
        goBack()
    }

    /**
     * This handler and the five below follow one pattern and differ only in permission ID, title
     * and path; the check runs before any loading indicator or network work.
     */
    private fun onRealTimeSummaryClick(view: View) {
        if (AppConfig.hasPermission(1765851439923874387L)) {
            openReport("实时营业概览", "/ClientFrame/Report/RealTimeBusinessSummary")
        } else {
            showToast("您无此报表权限，请联系管理员在云端为您进行授权")
        }
    }

    private fun onBusinessPeriodClick(view: View) {
        if (AppConfig.hasPermission(1765851585923887397L)) {
            openReport("餐时段营业统计", "/ClientFrame/Report/BusinessPeriodSaleStatistics")
        } else {
            showToast("您无此报表权限，请联系管理员在云端为您进行授权")
        }
    }

    private fun onProductSaleClick(view: View) {
        if (AppConfig.hasPermission(1765851604924239783L)) {
            openReport("菜品销售统计", "/ClientFrame/Report/ZhengCanProductSale")
        } else {
            showToast("您无此报表权限，请联系管理员在云端为您进行授权")
        }
    }

    private fun onPromotionGroupClick(view: View) {
        if (AppConfig.hasPermission(1765851608922387233L)) {
            openReport("套餐销售统计", "/ClientFrame/Report/PromotionGroupStatistics")
        } else {
            showToast("您无此报表权限，请联系管理员在云端为您进行授权")
        }
    }

    private fun onStockLogClick(view: View) {
        if (AppConfig.hasPermission(1765851613923874329L)) {
            openReport("沽清操作明细", "/ReportV2/EstimateProductStockLog")
        } else {
            showToast("您无此报表权限，请联系管理员在云端为您进行授权")
        }
    }

    private fun onPrivilegeCardLogClick(view: View) {
        if (AppConfig.hasPermission(1765851618923328743L)) {
            openReport("权益卡使用明细", "/CustomerPrivilegeCard/CustomerPrivilegeCardUsageLog")
        } else {
            showToast("您无此报表权限，请联系管理员在云端为您进行授权")
        }
    }

    // Requests an OAuth token first, then opens the report page with it
    private fun openReport(title: String, path: String) {
        // The indicator shown here is hidden in both onReportTokenLoaded and onReportTokenFailed,
        // so any new exit path from the request must hide it too.
        showLoading()
        ApiRequest.create(apiBaseUrl + "oauth-token")
            .setSuccessListener { data -> onReportTokenLoaded(path, title, data) }
            .setErrorListener { e -> onReportTokenFailed(e) }
    }

    private fun onReportTokenLoaded(path: String, title: String, data: ApiRespondData<String>) {
        hideLoading()
        if (data.isSuccess) {
            // The cast throws if result is null or not a String.
            val token = data.result as String
            // Only the path is URL-encoded; the flags are appended after encoding so their & and =
            // stay literal, e.g. "/ReportV2/EstimateProductStockLog" becomes
            // "%2FReportV2%2FEstimateProductStockLog&isGoToCloud=false&forClientFrame=true".
            val url = ApiRequest.buildUrl(token, URLEncoder.encode(path) + "&isGoToCloud=false&forClientFrame=true")
            val intent = Intent(this, ReportDetailActivity::class.java)
            intent.putExtra("title", title)
            intent.putExtra("url", url)
            startActivity(intent)
        } else {
            // A non-success response gets the same toast as a network error, so users cannot tell
            // the two apart.
            showResToast(R.string.fail_loaded)
        }
    }

    private fun onReportTokenFailed(e: VolleyError) {
        hideLoading()
        // The VolleyError is neither shown nor logged.
        showResToast(R.string.fail_loaded)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated without a parent; setContentView then attaches the root.
        binding = ActivityReportBinding.inflate(layoutInflater, null, false)
        setContentView(binding.root)
        // Must follow the binding assignment, since initViews reads binding.
        initViews()
    }
}
