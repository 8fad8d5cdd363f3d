package store

import kitchen.LocalDatabase

/** The kitchen orders kept on this device: kitchen orders, their items and the ext and split rows. */
object LocalOrderStore {
    private val tables = arrayOf("kitchenOrder", "kitchenProductItem", "kitchenOrderMoExt", "kitchenProductItemExt", "kitchenProductSplitExt")

    /** Deletes every local order. */
    @JvmStatic
    fun clearAll() {
        val db = LocalDatabase.getDatabase()
        tables.forEach { db.delete(it, null, null) }
    }

    @JvmStatic
    fun clear() = clearAll()
}
