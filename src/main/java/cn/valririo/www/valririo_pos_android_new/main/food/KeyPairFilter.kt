/*
 * Tests whether the key the activity builds from a table uid and a product uid is in the given
 * set.
 */
package cn.valririo.www.valririo_pos_android_new.main.food

/** 判断由两个 uid 生成的 key 是否在给定 key 集合中 */
class KeyPairFilter(private val keys: Set<String>, private val activity: MainFoodActivity) : (Long, Long) -> Boolean {
    fun matchesPair(tableUid: Long, productUid: Long): Boolean {
        val key = activity.buildTableProductKey(tableUid, productUid)
        return keys.contains(key)
    }

    /**
     * The first argument is passed as the table uid and the second as the product uid.
     */
    override operator fun invoke(p1: Long, p2: Long) = matchesPair(p1, p2)
}
