package kitchen

import cn.leapad.valririo.sync.entity.SyncProductAIQualityControl

/** Standard weight ranges of products for the AI recognition, table syncProductAIQualityControl. */
object AiQualityControlManager {
    internal val table = BeanTable("syncProductAIQualityControl", SyncProductAIQualityControl::class.java, "productUid")

    @get:JvmName("instance")
    val instance: AiQualityControlManager get() = this

    fun findQualityControl(productUid: Long): SyncProductAIQualityControl? =
        table.first("productUid=?", arrayOf(productUid.toString()))

    /** Replaces all rows with the downloaded ones. */
    fun replaceAll(rows: List<SyncProductAIQualityControl>) = table.replaceAll(rows)
}
