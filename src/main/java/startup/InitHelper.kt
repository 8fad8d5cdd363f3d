/*
 * Asks the cloud for the store's data, then on a background task turns each named JSON array in
 * the reply into a list of its entity class and hands it to the matching local table. It then
 * posts two refresh events. The settings load and the host-client start follow the request call in
 * the same method, so they run whatever the download's outcome.
 */
package startup

import api.PayConstants
import app.kds.KdsRuntimeState
import cn.leapad.valririo.sync.entity.SyncApiConfig
import cn.leapad.valririo.sync.entity.SyncCashierdailysummaryconfig
import cn.leapad.valririo.sync.entity.SyncCate
import cn.leapad.valririo.sync.entity.SyncProductAIQualityControl
import cn.leapad.valririo.sync.entity.SyncRestaurantKdsProcess
import cn.leapad.valririo.sync.entity.SyncRestaurantKdsProcessProduct
import cn.leapad.valririo.sync.entity.SyncRestaurantKdsStation
import cn.leapad.valririo.sync.entity.SyncRestaurantKdsStationProduct
import cn.leapad.valririo.sync.entity.SyncRestaurantKdsStationTable
import cn.leapad.valririo.sync.entity.SyncUserConfig
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.hostclient.communication.HostClientConnection
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.RefreshEvent
import cn.valririo.www.util.GsonUtils
import cn.valririo.www.vo.SdkProduct
import cn.valririo.www.vo.SdkRestaurantTable
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import executor.TaskExecutor
import http.ApiCallback
import http.ApiRequester
import kitchen.AiQualityControlManager
import kitchen.BeanTable
import kitchen.ConfigCenter
import kitchen.KdsStationTable
import kitchen.ProductDao
import kitchen.RestaurantTableDao
import kitchen.SyncRestaurantKdsStationTableDao
import kitchen.SyncRestaurantKdsStationProductDao
import kitchen.SummaryConfigDao
import kitchen.SyncApiConfigDao
import kitchen.SyncCateDao
import kitchen.SyncRestaurantKdsProcessDao
import kitchen.SyncRestaurantKdsProcessProductDao
import logging.Logger

/**
 * Start of a signed-in session (after sign-in and on InitEvent 0): the store's back-office data is
 * downloaded from the cloud into the local tables, and in host-client mode the POS link is started.
 */
object InitHelper {
    /**
     * Relative path; PayConstants.buildUrl turns it into the full request URL.
     */
    const val DOWNLOAD_PATH = "kds/downloadStoreData"

    /** Downloaded table name → the local table that holds its rows. */
    private val TABLES: Map<String, Pair<BeanTable<*>, Class<*>>> = mapOf(
        "processes" to (SyncRestaurantKdsProcessDao.table to SyncRestaurantKdsProcess::class.java),
        "processProducts" to (SyncRestaurantKdsProcessProductDao.table to SyncRestaurantKdsProcessProduct::class.java),
        "stations" to (KdsStationTable.table to SyncRestaurantKdsStation::class.java),
        "stationProducts" to (SyncRestaurantKdsStationProductDao.table to SyncRestaurantKdsStationProduct::class.java),
        "stationTables" to (SyncRestaurantKdsStationTableDao.table to SyncRestaurantKdsStationTable::class.java),
        "products" to (ProductDao.table to SdkProduct::class.java),
        "tables" to (RestaurantTableDao.table to SdkRestaurantTable::class.java),
        "syncCates" to (SyncCateDao.table to SyncCate::class.java),
        "userConfigs" to (ConfigCenter.table to SyncUserConfig::class.java),
        "aiQualityControls" to (AiQualityControlManager.table to SyncProductAIQualityControl::class.java),
        "summaryConfigs" to (SummaryConfigDao.table to SyncCashierdailysummaryconfig::class.java),
        "apiConfigs" to (SyncApiConfigDao.table to SyncApiConfig::class.java)
    )

    /**
     * Same as handleInit; both names run the same download and startup.
     */
    @JvmStatic
    fun initialize() = handleInit()

    @JvmStatic
    fun handleInit() {
        // Copies the common parameters into a new map, so the shared PayConstants.commonParams map
        // is never changed by the request. No other parameters are added.
        val params = HashMap<String, Any?>(PayConstants.commonParams)
        ApiRequester.request(PayConstants.buildUrl(DOWNLOAD_PATH), ManagerApp.getInstance(), params,
            JsonObject::class.java, "downloadStoreData", object : ApiCallback {
                override fun success(apiRespondData: ApiRespondData<*>) {
                    // A result that is null or not a JsonObject is treated like a refusal, so
                    // store never receives a missing reply.
                    val result = apiRespondData.result as? JsonObject
                    if (!apiRespondData.isSuccess || result == null) {
                        Logger.getInstance().warn("InitHelper download refused: ${apiRespondData.message}")
                        return
                    }
                    // Parsing and rewriting up to twelve tables runs on TaskExecutor rather than
                    // on the callback's own thread.
                    TaskExecutor.getInstance().execute { store(result) }
                }

                override fun error(apiRespondData: ApiRespondData<*>) {
                    // A failed request is only logged. The local tables keep their previous rows
                    // and no refresh event is posted.
                    Logger.getInstance().warn("InitHelper download failed: ${apiRespondData.message}")
                }
            })
        // This sits outside the callback, so it runs even when the download fails. openHostClient
        // is checked only after loadSettings has run.
        KdsRuntimeState.loadSettings()
        if (KdsRuntimeState.openHostClient) {
            HostClientConnection.start()
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun store(result: JsonObject) {
        // Entries missing from the reply are skipped, and their tables keep their old rows. An
        // entry that is present, even an empty array, is handed to that table's replaceAll.
        TABLES.forEach { (name, target) ->
            val rows = result.get(name) ?: return@forEach
            // Builds the runtime type List<entity>, for example List<SdkProduct> for "products",
            // so Gson creates entity objects rather than generic maps.
            val type = TypeToken.getParameterized(List::class.java, target.second).type
            (target.first as BeanTable<Any>).replaceAll(GsonUtils.getGson().fromJson<List<Any>>(rows, type))
        }
        // Both refresh events, 68 then 20, go out after the loop ends, even when no table entry
        // was in the reply.
        BusProvider.getInstance().post(RefreshEvent(68))
        BusProvider.getInstance().post(RefreshEvent(20))
    }
}
