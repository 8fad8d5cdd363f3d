package api

import cn.valririo.www.app.ManagerApp
import cn.valririo.www.mo.VipUserStatus
import http.ApiCallback
import http.ApiRequester

/**
 * Cloud service (VIP type) queries.
 */
object ServiceApi {
    /** Path of the service-status query, relative to the cloud base URL. */
    const val VIP_USER_STATUS_PATH = "pos/v1/vip/queryVipUserStatus"

    /** Status of the account's service [vipTypeNumber]; the answer's result is a [VipUserStatus]. */
    @JvmStatic
    fun queryVipUserStatus(vipTypeNumber: String, account: String, callback: ApiCallback) {
        val params = HashMap<String, Any?>(PayConstants.commonParams)
        params["vipTypeNumber"] = vipTypeNumber
        params["account"] = account
        ApiRequester.request(
            PayConstants.buildUrl(PayConstants.baseUrl, VIP_USER_STATUS_PATH),
            ManagerApp.getInstance(), params, VipUserStatus::class.java, null, callback
        )
    }

    @JvmStatic
    fun getServiceName(vipTypeNumber: String): String = when (vipTypeNumber) {
        "7600" -> "厨房显示服务"
        else -> vipTypeNumber
    }
}
