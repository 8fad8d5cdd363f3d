/*
 * Accepts a product uid only when it is positive and passes both filters.
 */
package cn.valririo.www.valririo_pos_android_new.main.food

/** 判断 productUid 是否包含在 uids 中, 且与 pendingUids 中任一项匹配 */
class ProductMatchPredicate(
    private val uids: Set<Long>,
    private val pendingUids: List<Long>,
    private val activity: MainFoodActivity
) : (Long) -> Boolean {
    fun matches(productUid: Long): Boolean {
        if (productUid <= 0) return false
        // An empty uids set allows any product, for example uids {5} accepts 5 and rejects 6. A
        // non-empty pendingUids list also requires the product to be in at least one of those
        // processes.
        if (uids.isEmpty() || uids.contains(productUid)) {
            if (pendingUids.isNotEmpty()) {
                return pendingUids.any { activity.isProductInProcess(productUid, it) }
            }
            return true
        }
        return false
    }

    override operator fun invoke(productUid: Long) = matches(productUid)
}
