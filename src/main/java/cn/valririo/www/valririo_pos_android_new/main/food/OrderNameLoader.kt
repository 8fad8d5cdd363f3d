/*
 * Maps order uids to order names through KitchenOrderDao.
 */
package cn.valririo.www.valririo_pos_android_new.main.food

import kitchen.KitchenOrderDao

/** 加载 uid -> name 的回调 */
object OrderNameLoader : (Set<Long>) -> Map<Long, String?> {
    fun loadOrderNames(uids: Set<Long>): Map<Long, String?> {
        // An empty set returns an empty map without calling the DAO.
        return if (uids.isEmpty()) emptyMap()
        else KitchenOrderDao.getInstance().queryOrderNames(uids)
    }

    override operator fun invoke(orderUids: Set<Long>) = loadOrderNames(orderUids)
}
