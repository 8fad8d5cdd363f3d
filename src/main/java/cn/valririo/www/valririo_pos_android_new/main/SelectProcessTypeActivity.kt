/*
 * Screen where the operator picks how the kitchen display processes orders. Each of the three
 * buttons stores process type 1, 2 or 3 in KdsSettings and clears AppConfig's need-to-select flag.
 * Each then reloads runtime settings, opens MainFoodActivity and closes this screen. While the
 * screen is shown, a timer refreshes a clock label every 30 seconds, and a label shows the
 * logged-in cashier's name and job number. onCreate can also leave at once: to the KDS host setup
 * screen when openHostClient is set, or straight to MainFoodActivity when nobody is logged in.
 */
package cn.valririo.www.valririo_pos_android_new.main

import android.content.Intent
import android.os.Bundle
import cn.valririo.www.mo.kdsV2Valririo.DateUtils
import cn.valririo.www.valririo_pos_android_new.databinding.ActivitySelectProcessTypeBinding
import cn.valririo.www.valririo_pos_android_new.kds.BaseMainActivity
import cn.valririo.www.valririo_pos_android_new.main.food.SelectKdsHostSetupActivity
import config.AppConfig
import app.kds.KdsRuntimeState
import app.kds.KdsSettings
import java.util.Timer
import java.util.TimerTask
import cn.valririo.www.valririo_pos_android_new.main.food.MainFoodActivity

class SelectProcessTypeActivity : BaseMainActivity() {
    private lateinit var binding: ActivitySelectProcessTypeBinding
    /**
     * The timer is created together with the activity, and onDestroy cancels it, which also stops
     * the clock task.
     */
    private var timer: Timer? = Timer()
    private fun goToMainActivity() {
        // Settings are reloaded after the process type is saved, so the main screen starts with
        // the new values.
        KdsRuntimeState.loadSettings()
        startActivity(Intent(activity, MainFoodActivity::class.java))
        finish()
    }

    private fun selectProcessType(processType: Int) {
        KdsSettings.setProcessType(processType)
        AppConfig.setNeedSelectProcess(false)
        // Type 3 comes from the whole-order button, and it also stores an operate-model string.
        if (processType == 3) {
            KdsSettings.setOperateModel("整单模式")
        }
        goToMainActivity()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySelectProcessTypeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initViews()
        // The task runs on the Timer's own thread, so the label update is posted to the UI thread.
        // It runs first with no delay and then every 30000 ms.
        timer?.schedule(object : TimerTask() {
            override fun run() {
                runOnUiThread {
                    // substring(0, 16) keeps the first 16 characters and throws if the date string
                    // is shorter.
                    binding.timeTv.text =
                        DateUtils.getCurrentDateStr().substring(0, 16)
                }
            }
        }, 0, 1000 * 30)
        binding.cashierTv.text =
            KdsSettings.getLoginCashier().name + ' ' + KdsSettings.getLoginCashier().jobNumber
        binding.processTypeOneBtn.setOnClickListener {
            selectProcessType(1)
        }
        binding.processTypeTwoBtn.setOnClickListener {
            selectProcessType(2)
        }
        binding.wholeOrderBtn.setOnClickListener { selectProcessType(3) }
        // Runtime state is loaded before the two checks below because openHostClient is read from
        // it.
        KdsRuntimeState.loadSettings()
        if (KdsRuntimeState.openHostClient) {
            // This activity is not finished here, so it stays below the host setup screen and its
            // timer keeps running.
            startActivity(Intent(activity, SelectKdsHostSetupActivity::class.java))
            return
        }
        // When not logged in, no type is chosen and MainFoodActivity opens directly.
        if (!AppConfig.isLoggedIn()) {
            goToMainActivity()
            return
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        timer?.cancel()
    }
}
