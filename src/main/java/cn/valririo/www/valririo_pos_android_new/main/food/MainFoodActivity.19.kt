package cn.valririo.www.valririo_pos_android_new.main.food

import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.InputFilter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import cn.leapad.valririo.sync.entity.SyncRestaurantKdsProcess
import cn.valririo.www.mo.kdsV2Valririo.KitchenProductItem
import cn.valririo.www.mo.kdsV2Valririo.LanSyncRole
import cn.valririo.www.valririo_pos_android_new.databinding.ActivityMainFoodV2Binding
import cn.valririo.www.valririo_pos_android_new.kds.BaseMainActivity
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R
import cn.valririo.www.valririo_pos_android_new.main.MainHelper
import cn.valririo.www.util.ClickUtil
import cn.valririo.www.util.DecimalFormatUtil
import cn.valririo.www.view.CommonAdapter.recyclerview.CommonRecyclerViewAdapter
import cn.valririo.www.view.CommonAdapter.recyclerview.base.ViewHolder
import config.CategoryConfig
import dialog.KdsDialogController
import app.kds.KdsRuntimeState
import app.kds.KdsSettings
import kitchen.KitchenStateChecker
import app.kds2.AppFlags
import listener.MainFoodListener
import logging.Logger

class MainFoodActivity : BaseMainActivity() {

    private lateinit var mainHelper: MainHelper
    private lateinit var binding: ActivityMainFoodV2Binding

    private var timeOutWarnTime = 0L

    private var currentProcessUid = 0L
    private var cachedStationUid = 0L
    private var processAdapter: CommonRecyclerViewAdapter<SyncRestaurantKdsProcess>? = null
    private var currentPage = 1
    private var finishPanelShown: Boolean = false
    private var pendingRunnable: Runnable? = null
    private var kdsHelper: KdsDialogController? = null
    private var lastPrintFlag: Boolean? = null

    private val categoryUidList = ArrayList<Long>()

    private val mainHandler = Handler(Looper.getMainLooper())
    private val pendingTasks = mutableMapOf<Long, Runnable>()        // 每项独立 Runnable，支持逐项取消
    private val confirmDeadlines = mutableMapOf<Long, Long>()
    private val batchStates = mutableMapOf<Long, BatchState>()

    private val countdownEndMap = mutableMapOf<Long, Int>()

    fun onItemClick(currentItem: KitchenProductItem?) {
        if (currentItem == null) {
            return
        }
        clearSearchInput()
        // 判断是否开启合单功能
        if (isProcessMerged() && currentItem.isMergedMain) {
            showMergeDialog(currentItem)
            return
        }
        if (needFinishQtyDialog(currentItem)) {
            showFinishQtyDialog(currentItem)
            return
        }
        if (!canOperateItems(listOf(currentItem))) {
            return
        }

        if (isSubMode()) {
            if (KdsSettings.getDishFinishType() == 1) {
                val uniqueUid = currentItem.uniqueUid
                // Snapshot the process uid, page and timeout at tap time. The delayed completion
                // then uses these values even if the user switches process or page within the 3 s.
                val batchState = BatchState(currentProcessUid, currentPage, timeOutWarnTime)
                val needConfirm = KitchenStateChecker.check(1, KdsSettings.isV2CompleteProcessCountdown(), isMainMode())
                if (!needConfirm) {
                    // No confirmation window is needed, so complete at once with the same snapshot
                    // values.
                    completeItem(currentItem, false, batchState.processUid, batchState.productMakeState, batchState.processTimeoutMin)
                    return
                }
                categoryUidList.add(uniqueUid)
                // Cancel any earlier timer for this uid, so a repeated tap restarts the 3 s window
                // instead of scheduling a second completion.
                removePendingTask(uniqueUid)
                // The 3000 ms deadline matches the postDelayed delay below. elapsedRealtime is
                // used because it ignores wall-clock changes.
                confirmDeadlines[uniqueUid] = SystemClock.elapsedRealtime() + 3000L
                batchStates[uniqueUid] = batchState
                startRefreshLoop()

                // 延迟 3 秒后自动完成
                val activity = this
                val runnable = Runnable { onPendingCompleted(activity, uniqueUid, batchState, currentItem) }
                pendingTasks[uniqueUid] = runnable
                mainHandler.postDelayed(runnable, 3000L)
            }
        } else {
            handleItemTap(currentItem)
        }
    }

    private fun filterBySearchKeyWord(searchKeyWord: String?): String {
        // A null keyword gives "". For example " ab\r\n" becomes "ab": line breaks are removed
        // first, then the ends are trimmed.
        var result = searchKeyWord?.replace("\r", "")
        result = result?.replace("\n", "")
        result = result?.trim()
        return result ?: ""
    }

    // 过滤输入中的空白字符
    private val WHITESPACE_INPUT_FILTER = InputFilter { source, start, end, _, _, _ ->
        var text = source?.subSequence(start, end)?.toString() ?: ""
        // Returning null tells the framework to keep the source unchanged.
        if (text.isEmpty()) {
            return@InputFilter null
        }
        var filtered = false
        buildString(text.length) {
            for (char in text) {
                if (!char.isWhitespace()) {
                    append(char)
                } else {
                    filtered = true
                }
            }
        }.let {
            text = it
        }

        // Input with no whitespace returns null so it is accepted as typed. Input made only of
        // whitespace returns "" and is dropped. "a b" is replaced by "ab".
        if (!filtered) {
            null
        } else if (text.isEmpty()) {
            ""
        } else {
            text
        }
    }

    fun initMainHelper() {
        mainHelper = MainHelper(this, this_)
        AppFlags.kdsListener = MainFoodListener(this)
        scheduleActivityRefresh()
        initLanSync()
    }

    private fun onPrimaryFilterClick(view: View) {
        filterOrders(binding.primaryFilterView, null)
    }

    private fun onSecondaryFilterClick(view: View) {
        filterOrders(binding.secondaryFilterView, null)
    }

    fun bindProductFollowUp(holder: ViewHolder, item: KitchenProductItem) {
        val qty = resolvePrintQty(item)
        // A non-null print quantity switches the row to the scale layout. The unit falls back to
        // "kg".
        if (qty != null) {
            holder.setText(R.id.scale_qty_tv, DecimalFormatUtil.format(qty))
            holder.setVisible(R.id.scale_qty_ll, true)
            holder.setVisible(R.id.qty_ll, false)

            var unit = getUnitDisplayName(item).ifEmpty { "kg" }

            // The auxiliary quantity and unit go in brackets after the main unit, e.g. quantity 2
            // with unit U gives "kg(2U)".
            if (item.auxiliaryUnitQuantity != null) {
                unit = unit + "(" + item.auxiliaryUnitQuantity?.auxiliaryQuantity + item.auxiliaryUnitQuantity?.auxiliaryProductUnit + ")"
            }

            holder.setText(R.id.scale_unit_tv, unit)
        } else {
            holder.setVisible(R.id.scale_qty_ll, false)
            holder.setVisible(R.id.qty_ll, true)

            val unitName = if (item.productUnitName.isNullOrEmpty()) "份" else item.productUnitName
            bindQtyText(holder, item)
            holder.setText(R.id.unit_tv, unitName)
        }
    }

    private fun removeAndNotify(currentItem: KitchenProductItem, productAdapter: CommonRecyclerViewAdapter<*>?, view: View) {
        // Cancel the delayed auto-completion first, so this item is not completed a second time
        // when the timer fires.
        removePendingTask(currentItem.uniqueUid)
        completeItemChecked(currentItem)
        categoryUidList.remove(currentItem.uniqueUid)
        productAdapter?.notifyDataSetChanged()
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        event.keyCode
        event.action
        return super.dispatchKeyEvent(event)
    }

    override fun onDataRefresh() {
        // Drop pending delayed completions before reloading settings, so none of them runs under
        // the old operate mode.
        cancelUnfinishedTasks("changeOrInitOperateModel")
        KdsRuntimeState.loadSettings()
        refreshViewsByMode()
        setMainView()
        refreshStationName()
        Logger.getInstance().log("kdsV2 应用显示配置：operateModel=${KdsRuntimeState.operateModel}, dishShowType=${KdsRuntimeState.dishShowType}, orderShowType=${KdsRuntimeState.orderShowType}, isTheSameProductMerge=${KdsRuntimeState.theSameProductMerge}")
        recordReason("changeOrInitOperateModel")
    }

    fun completeItemChecked(currentItem: KitchenProductItem) {
        // Unlike the delayed path, this reads currentProcessUid, currentPage and timeOutWarnTime
        // as they are at call time.
        completeItem(currentItem, true, currentProcessUid, currentPage, timeOutWarnTime)
    }


    fun completeItemOptionalCheck(currentItem: KitchenProductItem, needCheckCompleteUniqueUid: Boolean) {
        completeItem(currentItem, needCheckCompleteUniqueUid, currentProcessUid, currentPage, timeOutWarnTime)
    }

    fun bindProductActions(holder: ViewHolder, item: KitchenProductItem) {
        val ll_state: LinearLayout? = holder.getView(R.id.bottom_panel_ll)
        val tv_state: TextView? = holder.getView(R.id.state_desc_tv)

        // Views are recycled, so every state visual is reset before the checks below.
        tv_state?.text = ""
        tv_state?.setBackground(resources.getDrawable(R.drawable.v2_bg_white_left_radius2))
        ll_state?.setBackground(resources.getDrawable(R.drawable.v2_bg_gray_bottom_radius4))
        ll_state?.setActivated(false)

        var stateConut: Int = 0
        var drawableRes = R.drawable.v2_selector_click_purple_white_radius4
        // In main mode the status label always reads "finish" and the default purple selector is
        // kept.
        if (isMainMode()) {
            tv_state?.text = getString(R.string.state_finish)
            tv_state?.setTextColor(Color.WHITE)
            tv_state?.setBackground(resources.getDrawable(R.drawable.v2_bg_blue_radius4))

        } else {
            if (item.state == 5) {
                ll_state?.setBackground(resources.getDrawable(R.drawable.v2_bg_state_light_blue_bottom_radius4))
                tv_state?.text = getString(R.string.state_deng)
                tv_state?.setTextColor(resources.getColor(R.color.v2_state_light_blue))
                drawableRes = R.drawable.v2_selector_click_purple_state_deng_radius4
                stateConut += 1
            }

            if (item.state == 6) {
                ll_state?.setBackground(resources.getDrawable(R.drawable.v2_bg_purple_bottom_radius4))
                tv_state?.text = getString(R.string.state_jiao_qi)
                tv_state?.setTextColor(resources.getColor(R.color.v2_state_purple))
                drawableRes = R.drawable.v2_selector_click_purple_state_jiao_qi_radius4
                stateConut += 1
            }

            // Each later matching check overwrites the text, background and drawable of earlier
            // ones. Display priority is therefore quick > timeout > chase > state 6 > state 5,
            // while stateConut counts every match.
            if (item.isChaseProduct) {
                ll_state?.setBackground(resources.getDrawable(R.drawable.v2_bg_blue_bottom_radius4))
                tv_state?.text = getString(R.string.state_jia)
                tv_state?.setTextColor(resources.getColor(R.color.v2_text_blue))
                drawableRes = R.drawable.v2_selector_click_purple_state_jia_radius4
                stateConut += 1
            }

            if (item.isTimeOutWarnV2InFood(timeOutWarnTime)) {
                ll_state?.setBackground(resources.getDrawable(R.drawable.v2_bg_orange_bottom_radius4))
                tv_state?.text = getString(R.string.state_chao)
                tv_state?.setTextColor(resources.getColor(R.color.v2_state_orange))
                drawableRes = R.drawable.v2_selector_click_purple_state_chao_radius4
                stateConut += 1
            }

            if (item.isQuickProduct) {
                ll_state?.setBackground(resources.getDrawable(R.drawable.v2_bg_red_bottom_radius4))
                tv_state?.text = getString(R.string.state_cui)
                tv_state?.setTextColor(resources.getColor(R.color.v2_state_red))
                drawableRes = R.drawable.v2_selector_click_purple_state_cui_radius4
                stateConut += 1
            }
            // The panel is activated and the label shown only when at least one state matched.
            ll_state?.setActivated(stateConut > 0)
            tv_state?.visibility = if (stateConut > 0) View.VISIBLE else View.GONE
        }
        mainHelper.applyBackground(holder.convertView, drawableRes)
    }

    override fun showServiceCheck() {
        super.showServiceCheck()
        if (CategoryConfig.localIpCheckEnabled) {
            val localIp = ClickUtil.getLocalIp()
            val cachedIp = KdsSettings.getLastCheckLocalIp()

            // An empty cached IP is treated as a change and logged.
            if (TextUtils.isEmpty(cachedIp) || cachedIp != localIp) {
                Logger.getInstance().log(getString(R.string.log_local_ip_change, cachedIp, localIp))
            }
        }
        // Any failure while reading LAN sync state is ignored, so the check above still completes.
        try {
            if (!isLanSyncActive()) return
            if (isLanRole(LanSyncRole.HOST)) {
                kdsHelper?.show()
            }
        } catch (_: Throwable) {}
    }

    private fun updateHostClientButton(text: String, drawableRes: Int, bgRes: Int) {
        // Skip updates once the activity is finishing or destroyed, to avoid touching views of a
        // dead screen.
        if (isFinishing || isDestroyed) return
        val btn = binding.regHostClientTv
        val isOuterNet = try {
            // The unavailable suffix is added only when lastPrintFlag is explicitly false. A null
            // flag counts as available.
            isLanSyncActive() && lastPrintFlag == false
        } catch (_: Throwable) { false }
        btn.text = if (isOuterNet) "$text（外网不可用）" else text
        btn.setTextColor(Color.WHITE)
        btn.isClickable = true
        btn.isFocusable = true
        btn.setBackgroundResource(bgRes)
        val drawable = AppCompatResources.getDrawable(btn.context, drawableRes)
        val iconSize = resources.getDimensionPixelSize(R.dimen.dp_20)
        // setCompoundDrawables uses the drawable's own bounds, so a square of dp_20 is set first.
        drawable?.setBounds(0, 0, iconSize, iconSize)
        btn.setCompoundDrawables(drawable, null, null, null)
        btn.compoundDrawablePadding = resources.getDimensionPixelSize(R.dimen.dp_8)
        val horizontalPadding = resources.getDimensionPixelSize(R.dimen.dp_12)
        // Only the horizontal padding changes. The existing top and bottom padding are kept.
        btn.setPadding(horizontalPadding, btn.paddingTop, horizontalPadding, btn.paddingBottom)
    }

}
