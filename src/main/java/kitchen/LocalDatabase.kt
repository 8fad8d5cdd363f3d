package kitchen

import cn.valririo.www.app.ManagerApp
import com.tencent.wcdb.database.SQLiteDatabase
import hostorder.PendingOrderDao
import hostorder.PendingOrderItemDao
import hostorder.TableStatusDao

/**
 * Holder of the app's one local database: opened on first use in the app's database folder, every
 * table created then, the same handle kept for the life of the process.
 */
object LocalDatabase {
    private const val DB_NAME = "kds_v2.db"

    @Volatile
    private var database: SQLiteDatabase? = null

    /** Tables written through [BeanTable]; kitchenProductItem is made by KitchenItemManager. */
    private val tables: List<BeanTable<*>>
        get() = listOf(
            KitchenOrderDao.table, KitchenOrderMoExtDao.table, KitchenProductItemDao.table, KitchenProductSplitDao.table,
            SyncRestaurantKdsProcessDao.table, SyncRestaurantKdsProcessProductDao.table, ProductDao.table,
            KdsStationTable.table, SyncRestaurantKdsStationProductDao.table, SyncRestaurantKdsStationTableDao.table, RestaurantTableDao.table,
            PendingOrderDao.table, PendingOrderItemDao.table, TableStatusDao.table, WebOrderDao.table,
            TicketRepository.table, TicketRepository.paymentTable, TicketItemRepository.table, TableKitchenLog.table,
            SyncCateDao.table, VipUserDb.table, ConfigCenter.table, AiQualityControlManager.table,
            SummaryConfigDao.table, LocalUserPrinterDao.table, SdkUserLabelPrinterDao.table,
            SdkQuickCashProductDao.table, RpsDao.table, SyncApiConfigDao.table
        )

    @JvmStatic
    @Synchronized
    fun getDatabase(): SQLiteDatabase {
        database?.let { return it }
        val file = ManagerApp.getInstance().getDatabasePath(DB_NAME)
        file.parentFile?.mkdirs()
        val db = SQLiteDatabase.openOrCreateDatabase(file.path, null)
        database = db
        tables.forEach { db.execSQL(it.createSql()) }
        // Rows of the part-finish counts kept by the kitchen order sync.
        db.execSQL("CREATE TABLE IF NOT EXISTS kitchenProductItemPartFinish (orderUniqueUid INTEGER, productUid INTEGER, qty INTEGER)")
        db.execSQL("CREATE TABLE IF NOT EXISTS kitchenProductItemSplitPartFinish (sourceUid INTEGER, state INTEGER, qty INTEGER)")
        KitchenItemManager.getInstance().createTable()
        return db
    }

    /** Adds the column to the table when the table does not have it yet. */
    @JvmStatic
    fun addColumnIfMissing(table: String, column: String, type: String, default: String) {
        val db = getDatabase()
        val exists = db.rawQuery("PRAGMA table_info($table)", null).use { cursor ->
            val nameIndex = cursor.getColumnIndex("name")
            var found = false
            while (!found && cursor.moveToNext()) {
                found = column.equals(cursor.getString(nameIndex), ignoreCase = true)
            }
            found
        }
        if (!exists) {
            db.execSQL("ALTER TABLE $table ADD COLUMN $column $type DEFAULT $default")
        }
    }

    /** Deletes every row of every local table; the handle stays open. */
    @JvmStatic
    fun reset() {
        val db = getDatabase()
        val names = ArrayList<String>()
        db.rawQuery("SELECT name FROM sqlite_master WHERE type=? AND name NOT LIKE ? AND name<>?",
            arrayOf("table", "sqlite_%", "android_metadata")).use { cursor ->
            while (cursor.moveToNext()) names.add(cursor.getString(0))
        }
        db.beginTransaction()
        try {
            names.forEach { db.delete(it, null, null) }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }
}
