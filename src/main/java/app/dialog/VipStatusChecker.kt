/*
 * Decides whether the vip service is usable from start and end datetime strings, mapping them to a
 * sealed Status. statusOf is the core: cachedStatus feeds it from the stored VipUserDb record, and
 * fetchStatus asks the server through VipStatusCallback, which also refreshes that record. The
 * remaining helpers turn a Status into display text, remaining days, or blocking and visibility
 * flags for callers. All parsing goes through one SimpleDateFormat per thread.
 */
package app.dialog

import android.content.Context
import android.text.format.DateUtils
import api.ServiceApi
import cn.valririo.www.mo.VipUserStatus
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R
import cn.valririo.www.vo.SdkVipUser
import config.AppConfig
import kitchen.VipUserDb
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * vipUser 到期状态判断。
 *
 * 本地 vipUser 记录由 [kitchen.VipUserDb] 持久化。
 *
 * 调用链：
 *   - [statusOf] —— 纯函数，可在 JVM 测试下直接断言
 *   - [fetchStatus]   —— 网络查询后回调
 *   - [cachedStatus]  —— 读取本地持久化 VipUserDb
 */
object VipStatusChecker {

    // ── 类型定义 ───────────────────────────────────────────────────────────────

    sealed class Status {
        /** 服务可用；剩余天数为 null 表示不在预警范围内 */
        data class Available(val remainingDays: Int? = null) : Status()

        /** 剩余天数 ≤ PRE_REMIND_DAYS */
        data class Warning(val remainingDays: Int) : Status()

        /** 本地无 vipUser 记录或 haveConfig != 1 */
        object Inactive : Status()

        /** 当前时间早于 startDatetime */
        object NotStarted : Status()

        /** endDatetime 已过期；endDatetime 来自 API 的原始文本（可能为 null） */
        data class Expired(val endDatetime: String? = null) : Status()

        /** 请求失败或 upgradeMsg 等提示信息 */
        data class BlockedMessage(val message: String) : Status()
    }

    // ── 常量 ───────────────────────────────────────────────────────────────────

    /** vipTypeNumber */
    const val VIP_TYPE_NUMBER: String = "7600"

    /** 到期预警天数阈值：剩余 ≤ 此值时弹出预警 */
    private const val PRE_REMIND_DAYS = 14

    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own instance; no time zone is
     * set, so parsing uses the device default.
     */
    private val DATETIME_FORMAT = object : ThreadLocal<SimpleDateFormat>() {
        override fun initialValue() =
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
    }

    // ── 公开 API ───────────────────────────────────────────────────────────────

    /**
     * 根据服务端时间字段判断服务状态（纯函数，无 IO，可单测）。
     *
     * @param startDatetime  vipUser.startDatetime（"yyyy-MM-dd HH:mm:ss"）
     * @param endDatetime    vipUser.endDatetime
     * @param nowMillis      当前时间（毫秒，默认取设备时钟）
     */
    @JvmStatic
    fun statusOf(
        startDatetime: String?,
        endDatetime: String?,
        nowMillis: Long = System.currentTimeMillis(),
    ): Status {
        // Only both missing means no record; if just one is present, it still drives the result
        // below.
        if (startDatetime.isNullOrEmpty() && endDatetime.isNullOrEmpty()) {
            return Status.Inactive
        }

        val startMillis = parseMillis(startDatetime)
        val endMillis = parseMillis(endDatetime)

        // An empty or unparseable start gives 0 and is ignored; an unusable end gives
        // Available(null), i.e. no end limit.
        if (startMillis > 0 && nowMillis < startMillis) return Status.NotStarted
        if (endMillis <= 0) return Status.Available(null)

        val remaining = endMillis - nowMillis
        // At exactly the end instant, remaining is 0 and counts as expired; the raw end text is
        // kept so messageOf can show it.
        if (remaining <= 0) return Status.Expired(endDatetime)

        val days = daysUntil(endMillis, nowMillis)
        // The threshold is inclusive: 14 days left gives Warning(14), 20 days left gives
        // Available(20).
        return if (days <= PRE_REMIND_DAYS) Status.Warning(days) else Status.Available(days)
    }

    /**
     * 从已解析的 [VipUserStatus] 构造持久化对象；仅在成功获取到 haveConfig=1 时调用。
     */
    internal fun buildVipUser(status: VipUserStatus): SdkVipUser {
        val user = SdkVipUser()
        // With no logged-in account the stored userId is 0; a missing vipTypeNumber from the
        // server falls back to the constant.
        user.userId = AppConfig.loginAccount?.userId ?: 0
        user.vipTypeNumber = status.vipTypeNumber ?: VIP_TYPE_NUMBER.toInt()
        user.startDatetime = status.startDatetime
        user.endDatetime = status.endDatetime
        return user
    }

    /** 纯持久化读取：不触发网络。 */
    fun cachedStatus(): Status {
        return try {
            // Only the first matching row is used; with no row, both dates are null and statusOf
            // returns Inactive. Any database exception yields Available(null), which isBlocking
            // does not treat as blocking.
            val vipUser = VipUserDb.getInstance().query("vipTypeNumber=?", arrayOf(VIP_TYPE_NUMBER))
                ?.firstOrNull()
            statusOf(vipUser?.startDatetime, vipUser?.endDatetime)
        } catch (e: Exception) {
            Status.Available(null)
        }
    }

    /**
     * 首选入口：异步网络查询 + 本地状态判断，通过 [callback] 回传结果。
     *
     * 流程：
     *   1. account 为空 → 降级到本地缓存，不阻断
     *   2. 请求失败 → 回传错误信息
     *   3. haveConfig != 1 → 删除已缓存记录，回传 Inactive
     *   4. 成功且 haveConfig=1 且日期齐全 → 写入实际到期时间并回传状态
     *   5. 日期缺失 → 有 upgradeMsg 时回传提示，否则回传 Available
     *   6. 网络异常/无结果 → 降级到本地缓存
     *
     * @param callback  网络失败时降级到 [cachedStatus]
     */
    fun fetchStatus(callback: (Status) -> Unit) {
        val accountId = AppConfig.loginAccount?.account
        // Without an account name the server is not asked, so the cached record decides.
        if (accountId.isNullOrEmpty()) {
            callback(cachedStatus())
            return
        }
        // Response handling and cache updates happen in VipStatusCallback, which wraps the
        // caller's callback.
        ServiceApi.queryVipUserStatus(VIP_TYPE_NUMBER, accountId, VipStatusCallback(callback))
    }

    // ── 辅助 ───────────────────────────────────────────────────────────────────

    /**
     * 计算剩余天数。
     * 不足一天时，now 与 endMillis 处于不同自然日返回 1，同一自然日返回 0。
     */
    private fun daysUntil(endMillis: Long, nowMillis: Long): Int {
        val diffMs = endMillis - nowMillis
        // With end at 01:00 tomorrow and now at 23:00 today, the days differ, so this returns 1;
        // with end at 23:00 and now at 20:00 the same day, it returns 0. Longer spans truncate, so
        // 36 hours gives 1.
        if (diffMs < DateUtils.DAY_IN_MILLIS) {
            return if (!isSameDay(endMillis, nowMillis)) 1 else 0
        }
        return (diffMs / DateUtils.DAY_IN_MILLIS).toInt()
    }

    private fun isSameDay(timeMillis: Long, otherTimeMillis: Long): Boolean {
        val cal1 = Calendar.getInstance()
        val cal2 = Calendar.getInstance()
        cal1.timeInMillis = timeMillis
        cal2.timeInMillis = otherTimeMillis
        // Calendar.getInstance compares days in the device default time zone.
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
            cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR)
    }

    @JvmStatic
    fun parseMillis(datetime: String?): Long {
        if (datetime.isNullOrEmpty()) return 0L
        return try {
            // A parse failure or a null result maps to 0, which statusOf treats as "no date".
            DATETIME_FORMAT.get()?.parse(datetime)?.time ?: 0L
        } catch (e: ParseException) {
            0L
        }
    }

    // ── 便利函数 ────────────────────────────────────────────────────────────────

    /** 剩余天数（null 表示未知/不适用） */
    fun remainingDaysOf(status: Status): Int? = when (status) {
        is Status.Available -> status.remainingDays
        is Status.Warning -> status.remainingDays
        else -> null
    }

    /** 统一的人类可读提示文案 */
    fun messageOf(context: Context, status: Status): String {
        val serviceName = ServiceApi.getServiceName(VIP_TYPE_NUMBER)
        // Available needs no message and gets empty text; Expired uses the time-bearing string
        // only when the raw end text is present.
        return when (status) {
            is Status.Available -> ""
            is Status.Warning ->
                context.getString(R.string.expired_notice, serviceName, status.remainingDays)
            is Status.Inactive, is Status.NotStarted ->
                context.getString(R.string.service_not_open, serviceName)
            is Status.Expired -> if (status.endDatetime.isNullOrEmpty()) {
                context.getString(R.string.service_is_expired, serviceName)
            } else {
                context.getString(
                    R.string.kds_service_is_expired_with_time,
                    serviceName,
                    status.endDatetime,
                )
            }
            is Status.BlockedMessage -> status.message
        }
    }

    /**
     * Available and Warning are the only non-blocking states, so use can continue while a warning
     * is shown.
     */
    fun isBlocking(status: Status): Boolean =
        status is Status.Inactive ||
        status is Status.NotStarted ||
        status is Status.Expired ||
        status is Status.BlockedMessage

    fun isExpired(status: Status?): Boolean = status is Status.Expired

    /** 预警标记：有状态且即将到期（含已到期） */
    fun isVisible(status: Status?): Boolean = status != null && isExpiringSoon(status)

    /**
     * The threshold of 5 is separate from PRE_REMIND_DAYS: Warning(10) returns false, while
     * Warning(3) and any Expired return true.
     */
    fun isExpiringSoon(status: Status): Boolean {
        if (status is Status.Expired) return true
        val days = remainingDaysOf(status)
        return days != null && days <= 5
    }
}
