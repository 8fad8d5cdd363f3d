package kitchen

import cn.valririo.www.vo.SdkVipUser

/** Cached service periods of the account, one row per service type, table vipUser. */
object VipUserDb {
    internal val table = BeanTable("vipUser", SdkVipUser::class.java, "vipTypeNumber")

    @JvmStatic
    fun getInstance() = this

    fun query(where: String?, args: Array<String>?): List<SdkVipUser>? = table.searchDatas(where, args)

    fun save(user: SdkVipUser) = table.insert(user)

    fun deleteByVipTypeNumber(vipTypeNumber: String) = table.delete("vipTypeNumber=?", arrayOf(vipTypeNumber))
}
