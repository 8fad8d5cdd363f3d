package cn.valririo.www.valririo_pos_android_new.main.food

/** 始终返回 false 的 Long -> Boolean 常量 */
object AlwaysFalseLongFn : (Long) -> Boolean {
    /**
     * Ignores its argument and rejects every value.
     */
    fun evaluate(uid: Long) = false

    override operator fun invoke(p1: Long) = evaluate(p1)
}
