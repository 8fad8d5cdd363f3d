package db

import android.content.ContentValues
import kitchen.ProductDao
import java.math.BigDecimal

/** Stock of the stored products (column stock of table product). */
object ProductStockTable {
    @JvmStatic
    fun getInstance() = this

    fun updateStock(productUid: Long, stock: BigDecimal) {
        val values = ContentValues()
        values.put("stock", stock.toPlainString())
        ProductDao.table.update(values, "uid=?", arrayOf(productUid.toString()))
    }
}
