/*
 * Loads the non-deleted processes and stations and restores the saved choices into two ListViews
 * and a RadioGroup. On confirm it writes the choices back to KdsSettings. The saved processes are
 * a comma-joined string of uids, matched as text against each process uid. After saving,
 * KdsRuntimeState reloads the settings before the kitchen main screen starts, and this screen
 * finishes so back does not return to it.
 */
package cn.valririo.www.valririo_pos_android_new.main.food

import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.RadioGroup
import app.kds.KdsRuntimeState
import app.kds.KdsSettings
import cn.valririo.www.valririo_pos_android_new.kds.BaseMainActivity
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R
import kitchen.KdsStationTable
import kitchen.SyncRestaurantKdsProcessDao

/**
 * 选择订单源页（主机设置之后）：本机的工序（可多选）、档口（全部档口 = 0）与订单来源
 * （0 主分机同步 + 外卖轮询，1 收银推送的厨房单），确定后进入厨房主界面。
 */
class SelectOrderSourceActivity : BaseMainActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_order_source)
        val processes = SyncRestaurantKdsProcessDao.query("isDeleted=?", arrayOf("0")).sortedBy { it.sortOrder }
        // Position 0 is the all-stations entry with uid 0, so list positions are one ahead of the
        // station table rows.
        val stations = listOf(0L to getString(R.string.order_source_all_stations)) +
            KdsStationTable.query("isDeleted=?", arrayOf("0")).map { it.uid to it.name }

        val processLv = findViewById<ListView>(R.id.lv_process)
        processLv.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_multiple_choice, processes.map { it.name })
        val savedUids = KdsSettings.getSelectedProcessUids().split(",")
        // Example: a saved "3,7" checks the processes with uid 3 and 7. An empty saved string
        // splits into one empty entry and checks nothing.
        processes.forEachIndexed { i, p -> processLv.setItemChecked(i, p.uid.toString() in savedUids) }

        val stationLv = findViewById<ListView>(R.id.lv_station)
        stationLv.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_single_choice, stations.map { it.second })
        // A saved uid not in the list gives index -1, which falls back to the all-stations row.
        stationLv.setItemChecked(stations.indexOfFirst { it.first == KdsSettings.getSelectedStationUid() }.coerceAtLeast(0), true)

        val sourceRg = findViewById<RadioGroup>(R.id.rg_order_source)
        sourceRg.check(if (KdsSettings.getFoodOrderSourceMode() == 1) R.id.rb_source_kitchen else R.id.rb_source_pos)

        findViewById<android.view.View>(R.id.btn_confirm).setOnClickListener {
            KdsSettings.setSelectedProcessUids(
                processes.filterIndexed { i, _ -> processLv.isItemChecked(i) }.joinToString(",") { it.uid.toString() })
            // With no row checked, checkedItemPosition is -1, so the all-stations entry with uid 0
            // is saved.
            KdsSettings.setSelectedStationUid(stations[stationLv.checkedItemPosition.coerceAtLeast(0)].first)
            // Any choice other than the kitchen button saves mode 0.
            KdsSettings.setFoodOrderSourceMode(if (sourceRg.checkedRadioButtonId == R.id.rb_source_kitchen) 1 else 0)
            KdsRuntimeState.loadSettings()
            startActivity(Intent(this, MainFoodActivity::class.java))
            finish()
        }
    }
}
