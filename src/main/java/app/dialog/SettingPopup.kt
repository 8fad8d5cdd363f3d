/*
 * Builds a side menu popup from the pop_setting layout entirely in the init block. It fills the
 * header (date, version, local IP, cashier name and, in the food edition, remaining service days),
 * hides entries by edition and config, and wires each entry to a confirmation dialog, an activity,
 * an update check or the web board. Tapping outside the card closes the popup, while the card
 * swallows its own taps. The prepare entry runs openKdsBoard, which asks asynchronously for a
 * signed token and then hands an auth URL to openWebPage.
 */
package app.dialog

import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import api.ApiRequest
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.mo.kdsV2Valririo.DateUtils
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.valririo_pos_android_new.activity.comm.CommWebActivity
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity
import cn.valririo.www.valririo_pos_android_new.kds.DialogOperateTip
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R
import cn.valririo.www.valririo_pos_android_new.main.SellOutActivity
import cn.valririo.www.valririo_pos_android_new.main.SettingActivity
import cn.valririo.www.util.ClickUtil
import cn.valririo.www.util.MarketUtils
import config.AppConfig
import config.CategoryConfig
import app.kds.ConfigStore
import app.kds.KdsSettings
import app.kds2.BasePopupDialog
import app.kds2.KdsUpgradeChecker
import app.kds2.TypeCode
import kitchen.ConfigCenter
import java.net.URLEncoder

class SettingPopup(context: Context) : PopupWindow() {

    companion object Factory {
        fun create(context: Context) = SettingPopup(context)
    }

    /**
     * Null when the context is not a BaseActivity; in that case the auto-update branch does
     * nothing and the popup stays open.
     */
    private val activity: BaseActivity? = context as? BaseActivity
    /**
     * Kept across clicks so a checker from an earlier tap is released before a new one is created.
     */
    private var updateChecker: KdsUpgradeChecker? = null

    init {
        val view = LayoutInflater.from(context).inflate(cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R.layout.pop_setting, null) as LinearLayout
        contentView = view
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        isFocusable = false
        isOutsideTouchable = true
        // A background drawable is set so the window can react to outside touches as
        // isOutsideTouchable asks.
        setBackgroundDrawable(ColorDrawable())

        // Taps on the empty area around the card land on this root view and close the popup.
        view.setOnClickListener {
            dismiss()
        }

        // Consumes clicks on the card so they don't reach the dismissing root view
        val rootCv = view.findViewById<CardView>(R.id.root_cv)
        rootCv.setOnClickListener {
        }

        val versionTv = view.findViewById<TextView>(R.id.version_tv)
        val timeTv = view.findViewById<TextView>(R.id.time_tv)
        val serviceLeftTv = view.findViewById<TextView>(R.id.service_remaining_days_tv)
        val ipTv = view.findViewById<TextView>(R.id.local_ip_address_tv)

        val menuHandOverLl = view.findViewById<LinearLayout>(R.id.menu_hand_over_ll)
        val menuUserTv = view.findViewById<TextView>(R.id.cashier_tv)
        val menuSellOutLl = view.findViewById<LinearLayout>(R.id.menu_sell_out_ll)
        val menuPrepareRootLl = view.findViewById<LinearLayout>(R.id.menu_prepare_container_ll)
        val menuPrepareLl = view.findViewById<LinearLayout>(R.id.menu_prepare_ll)
        val menuSettingLl = view.findViewById<LinearLayout>(R.id.menu_setting_ll)
        val menuCheckUpdateLl = view.findViewById<LinearLayout>(R.id.menu_check_update_ll)

        val isFood = CategoryConfig.isFoodEdition()

        timeTv.text = DateUtils.getCurrentDateChinese()
        versionTv.text = "V${ClickUtil.getVersionName()}"
        ipTv.text = ClickUtil.getLocalIpAddress()
        menuUserTv.text = KdsSettings.getLoginCashier().name

        val config = ConfigCenter.getInstance().getUserConfig(8466)
        // The prepare entry shows only outside the food edition and only when user config 8466 has
        // the value exactly "1". A null config also hides it, and so does a value of "0" in the
        // non-food edition.
        menuPrepareRootLl.visibility = if (isFood || "1" != config?.configValue) View.GONE else View.VISIBLE

        menuCheckUpdateLl.visibility = if (CategoryConfig.isCheckUpdateEnabled()) View.VISIBLE else View.GONE

        // Outside the food edition the remaining-days view keeps whatever visibility the layout
        // gives it.
        if (isFood) {
            val status = VipStatusChecker.cachedStatus()
            showRemainingDays(context, serviceLeftTv, status)
        }

        // Handover asks for confirmation first. Only onResult posts TypeCode(6661) on the bus and
        // closes the popup; cancelling leaves the popup open. The tip message is set after show().
        menuHandOverLl.setOnClickListener {
            val promptDialog = DialogOperateTip.newInstance(context)
            promptDialog.show()
            promptDialog.setCallback(object : BasePopupDialog.DialogCallback {
                override fun onResult(data: Intent?) {
                    BusProvider.getInstance().post(TypeCode(6661))
                    dismiss()
                }

                override fun onCancel() {
                }
            })
            val tipMessage = context.getString(cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R.string.hand_over_hit)
            promptDialog.setTipMessage(tipMessage)
        }

        menuPrepareLl.setOnClickListener {
            // The popup closes before the token request starts; the loading indicator belongs to
            // the activity.
            dismiss()
            openKdsBoard(context)
        }

        menuSettingLl.setOnClickListener {
            context.startActivity(Intent(context, SettingActivity::class.java))
            dismiss()
        }

        menuSellOutLl.setOnClickListener {
            context.startActivity(Intent(context, SellOutActivity::class.java))
            dismiss()
        }

        menuCheckUpdateLl.setOnClickListener {

            // A resource flag chooses between the in-app update checker and sending the user to
            // the app market.
            if (context.resources.getBoolean(R.bool.auto_update)) {
                activity?.let {
                    updateChecker?.release()
                    updateChecker = KdsUpgradeChecker.create(it, "kdsV2PospalFood")
                    updateChecker?.checkUpdate()
                    dismiss()
                }
            } else {
                ManagerApp.getInstance().showToast(R.string.update_in_app_market)
                MarketUtils.openAppMarket(context)
                dismiss()
            }

        }
    }

    /**
     * If remainingDaysOf returns null, the method returns early and the view is left untouched.
     * Five or fewer days turns the text red, so 5 shows red and 6 shows green.
     */
    private fun showRemainingDays(context: Context, tvLeft: TextView, status: VipStatusChecker.Status) {
        val remaining = VipStatusChecker.remainingDaysOf(status) ?: return
        tvLeft.visibility = View.VISIBLE
        tvLeft.text = context.getString(R.string.kds_vip_remaining_days, remaining)
        tvLeft.setTextColor(
            ContextCompat.getColor(
                context,
                if (remaining <= 5) R.color.v2_red_text else R.color.v2_green
            )
        )
    }

    private fun openKdsBoard(context: Context) {
        val account = AppConfig.loginAccount
        // A missing account or token becomes an empty string, giving a query like
        // "?token=&cashierUid=..." rather than failing.
        val token = account?.valririoTocken?.accessToken
        // The base URL comes from ConfigStore under "kds_board_url", with a built-in default when
        // that key has no value.
        val url = ConfigStore.getValue("kds_board_url", "https://uat.app.example/ProductKds-H5/kds-board.html") + "?token=${token.orEmpty()}&cashierUid=${KdsSettings.getLoginCashier().uid}"
        val baseActivity = context as? BaseActivity
        baseActivity?.showLoading()
        // Loading is hidden on both the success and error paths, so neither path leaves the
        // spinner showing.
        ApiRequest.create("PopSetting-prepare-oauth-token")
            .onSuccess { response ->
                baseActivity?.hideLoading()
                if (response.isSuccess) {
                    // Casts the result directly to String; any other type throws here.
                    val signToken = response.result as String
                    // The whole board URL, query included, is URL-encoded as one value for the
                    // auth URL, and two fixed flags are appended afterwards.
                    val targetUrl = ApiRequest.buildAuthUrl(signToken, URLEncoder.encode(url, "UTF-8")) + "&isGoToCloud=false&forClientFrame=false"
                    openWebPage(context, targetUrl)
                } else {
                    val msg = response.allErrorMessage
                    // Falls back to the generic fail_loaded text when the server gives no message
                    // or an empty one.
                    ManagerApp.getInstance().showMessage(if (msg.isNullOrEmpty()) context.getString(R.string.fail_loaded) else msg)
                }
            }
            .onError {
                baseActivity?.hideLoading()
                ManagerApp.getInstance().showToast(R.string.fail_loaded)
            }
    }

    private fun openWebPage(context: Context, url: String) {
        val intent = Intent(context, CommWebActivity::class.java)
        // Passes the URL and display options as string-keyed extras, asking for a hidden title bar
        // and debug mode off.
        intent.putExtra("args_url", url)
        intent.putExtra("args_title", "备餐")
        intent.putExtra("args_hide_title_bar", true)
        intent.putExtra("args_debug_mode", false)
        context.startActivity(intent)
    }

}
