/*
 * Shows one product's sell-out state, read from the local SyncCate row, and toggles it through a
 * cloud request. setProduct must be called before the dialog is shown, because onCreate reads the
 * lateinit product. On success the returned SyncCate is saved locally before the callback runs, so
 * the next read sees the new state. On failure the dialog stays open and shows a message.
 */
package cn.valririo.www.valririo_pos_android_new.main

import android.content.Context
import android.os.Bundle
import android.widget.TextView
import api.PayConstants
import api.CloudApiRequest
import app.kds2.BasePopupDialog
import cn.leapad.valririo.sync.entity.SyncCate
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.mo.kds.KdsProduct
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R
import kitchen.SyncCateDao

/**
 * 沽清详情：商品名与当前状态；沽清 / 取消沽清经云端修改，成功后写入本地 SyncCate 并回调 onResult。
 */
class DialogSellOutDetail(context: Context) : BasePopupDialog(context, R.style.customerDialog) {
    private lateinit var product: KdsProduct

    companion object {
        @JvmStatic
        fun newInstance(context: Context?): DialogSellOutDetail? = context?.let { DialogSellOutDetail(it) }
    }

    fun setProduct(product: KdsProduct) {
        this.product = product
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_sell_out_detail)
        // A product with no SyncCate row counts as on sale; only sellState 1 means sold out.
        val soldOut = SyncCateDao.searchData("productUid=?", arrayOf(product.uid.toString())).firstOrNull()?.sellState == 1
        findViewById<TextView>(R.id.name_tv).text = product.productName
        findViewById<TextView>(R.id.state_tv).setText(if (soldOut) R.string.sell_out_state_out else R.string.sell_out_state_on)
        val confirmBtn = findViewById<TextView>(R.id.confirm_btn)
        confirmBtn.setText(if (soldOut) R.string.sell_out_cancel else R.string.sell_out_set)
        // The target state is fixed when the dialog is created: sold out sends 0, on sale sends 1.
        confirmBtn.setOnClickListener { changeSellState(if (soldOut) 0 else 1) }
        findViewById<TextView>(R.id.cancel_btn).setOnClickListener {
            cancelCallback()
            dismiss()
        }
    }

    private fun changeSellState(sellState: Int) {
        displayLoading(context.getString(R.string.ui_loading))
        // Copies the common params, so adding productUid and sellState leaves the shared map
        // unchanged.
        val params = HashMap<String, Any?>(PayConstants.commonParams)
        params["productUid"] = product.uid
        params["sellState"] = sellState
        val api = PayConstants.buildUrl(PayConstants.apiBase, "kds/updateProductSellState")
        val request = CloudApiRequest(api, params, SyncCate::class.java, "kds/updateProductSellState")
        request.setSuccessListener { httpResult ->
            dismissLoading()
            if (httpResult.isSuccess) {
                // The result is cast to SyncCate, the response class given to CloudApiRequest
                // above.
                SyncCateDao.save(httpResult.result as SyncCate)
                forwardIntent(null)
                dismiss()
            } else {
                showMessageText(httpResult.allErrorMessage)
            }
        }.setErrorListener {
            // Both paths close the loading shown at the start before anything else.
            dismissLoading()
            showMessage(R.string.net_error_str)
        }
        ManagerApp.getRequestQueue().add(request)
    }
}
