/*
 * Popup that shows the LAN sync state of this KDS and lets the user pick host, client or no sync.
 * The caller feeds connection flags through updateStatus or its two aliases. showState combines
 * those flags with the role saved in KdsSettings to set the status line and highlight the saved
 * role. A role click forwards an Intent carrying the role and closes the dialog.
 */
package app.kds.kitchen

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import app.kds.KdsSettings
import app.kds2.BasePopupDialog
import cn.valririo.www.mo.kdsV2Valririo.LanSyncRole
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R

/**
 * 主分机操作弹窗：显示局域网同步状态，选择主机 / 分机 / 不同步，结果以 Intent extra "type"（LanSyncRole）返回。
 */
class KdsOperateDialog(context: Context) : BasePopupDialog(context, R.style.customerDialog) {
    private var stateTv: TextView? = null
    private val roleViews = LinkedHashMap<LanSyncRole, TextView>()
    /**
     * Flags in the order connected, reconnecting, searching, connecting; all false until the first
     * update.
     */
    private var state = BooleanArray(4)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_kds_operate)
        stateTv = findViewById(R.id.tv_lan_state)
        roleViews[LanSyncRole.HOST] = findViewById(R.id.tv_role_host)
        roleViews[LanSyncRole.CLIENT] = findViewById(R.id.tv_role_client)
        roleViews[LanSyncRole.NONE] = findViewById(R.id.tv_role_none)
        // Host and client are only forwarded; only the no-sync choice is saved here.
        roleViews.forEach { (role, view) ->
            view.setOnClickListener {
                // Choosing no sync forgets the saved role, so the sync stops for good and the next start leaves it off.
                if (role == LanSyncRole.NONE) KdsSettings.setLanSyncRole(role.name)
                forwardIntent(Intent().putExtra("type", role))
                dismiss()
            }
        }
        findViewById<TextView>(R.id.tv_close).setOnClickListener { dismiss() }
        showState()
    }

    fun setLanRoleSwitchCallback(callback: DialogCallback) = setCallback(callback)

    /** Shows the LAN state and marks the choice of the saved role. */
    fun updateStatus(connected: Boolean, reconnecting: Boolean, searching: Boolean, connecting: Boolean) {
        // If this is called before onCreate, the flags are kept and showState returns at once;
        // onCreate then shows them.
        state = booleanArrayOf(connected, reconnecting, searching, connecting)
        showState()
    }

    fun updateConnectionState(connected: Boolean, reconnecting: Boolean, searching: Boolean, connecting: Boolean) =
        updateStatus(connected, reconnecting, searching, connecting)

    fun updateMenuState(connected: Boolean, reconnecting: Boolean, searching: Boolean, connecting: Boolean) =
        updateStatus(connected, reconnecting, searching, connecting)

    private fun showState() {
        val tv = stateTv ?: return
        // A saved value that is not a role name falls back to NONE.
        val role = try { LanSyncRole.valueOf(KdsSettings.getLanSyncRole()) } catch (e: Exception) { LanSyncRole.NONE }
        val (connected, reconnecting, searching, connecting) = state.toList()
        // The saved role is checked first: host and no sync show without looking at the flags. For
        // a client, the first true flag in this order wins, so connecting shows ahead of
        // searching. For example, reconnecting and searching both true shows the reconnect line.
        tv.text = when {
            role == LanSyncRole.HOST -> "当前：主机 " + KdsSettings.getLanSyncHostIp()
            role == LanSyncRole.NONE -> "当前：未设置主分机"
            connected -> "当前：分机，已连接主机 " + KdsSettings.getLanSyncHostIp()
            reconnecting -> "当前：分机，正在重连主机..."
            connecting -> "当前：分机，正在连接主机..."
            searching -> "当前：分机，正在搜索主机..."
            else -> "当前：分机，未连接"
        }
        roleViews.forEach { (r, view) ->
            view.setTextColor(context.resources.getColor(if (r == role) R.color.theme_color else R.color.text_dark))
        }
    }

    companion object {
        @JvmStatic
        fun create(context: Context?): KdsOperateDialog? = context?.let { KdsOperateDialog(it) }
    }
}
