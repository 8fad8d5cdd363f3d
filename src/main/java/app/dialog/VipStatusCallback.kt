/*
 * Turns the vip-user query response into a Status for the caller's callback, and keeps the local
 * VipUserDb record in step with the server. An inactive answer deletes the cached record, and a
 * dated answer overwrites it. Network errors and an empty result fall back to
 * VipStatusChecker.cachedStatus. Each path through error and success calls the callback exactly
 * once.
 */
package app.dialog

import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.mo.VipUserStatus
import http.ApiCallback
import kitchen.VipUserDb

/**
 * vipUser 网络查询回调。
 *
 * 成功时：
 *  - 请求失败 → 回传错误信息
 *  - result 为空 → 降级到本地缓存
 *  - haveConfig != 1 → 删除本地缓存，回传 Inactive
 *  - haveConfig == 1 且日期有效 → 写入本地缓存，回传状态
 *  - 日期缺失 → 有 upgradeMsg 时回传提示，否则回传 Available
 * 网络错误时降级到本地缓存，不阻断业务。
 */
internal class VipStatusCallback(
    private val callback: (VipStatusChecker.Status) -> Unit,
) : ApiCallback {

    override fun error(response: ApiRespondData<*>) {
        // 网络错误降级：退回到本地缓存，不阻断业务
        callback(VipStatusChecker.cachedStatus())
    }

    /**
     * The haveConfig check runs before the date check, so an inactive answer clears the cache even
     * when dates are present.
     */
    override fun success(response: ApiRespondData<*>) {
        if (!response.isSuccess) {
            callback(VipStatusChecker.Status.BlockedMessage(response.allErrorMessage))
            return
        }
        val data = response.result as? VipUserStatus
        if (data == null) {
            callback(VipStatusChecker.cachedStatus())
            return
        }
        val haveConfig = data.haveConfig
        if (haveConfig == null || haveConfig != 1) {
            // 当前未持有此服务：清除旧缓存，不允许继续使用
            VipUserDb.getInstance().deleteByVipTypeNumber(VipStatusChecker.VIP_TYPE_NUMBER)
            callback(VipStatusChecker.Status.Inactive)
            return
        }
        // The record is saved only when both dates are non-empty, so a later cachedStatus reads
        // the same dates this status was computed from.
        if (!data.startDatetime.isNullOrEmpty() && !data.endDatetime.isNullOrEmpty()) {
            VipUserDb.getInstance().save(VipStatusChecker.buildVipUser(data))
            callback(VipStatusChecker.statusOf(data.startDatetime, data.endDatetime))
            return
        }
        if (!data.upgradeMsg.isNullOrEmpty()) {
            callback(VipStatusChecker.Status.BlockedMessage(data.upgradeMsg))
        } else {
            callback(VipStatusChecker.Status.Available(null))
        }
    }
}
