/*
 * Shows a list dialog of the coupon types fetched with CouponApi.queryCouponTypes when the view is
 * built. On success, the coupons go into the coupons list and their labels go into the adapter in
 * the same order, so a row's position indexes its coupon. A click hands that coupon to the
 * listener set by setOnCouponSelectedListener and dismisses the dialog.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.couponSale

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import api.CouponApi
import cn.valririo.www.util.DecimalFormatUtil
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R
import cn.valririo.www.vo.SdkPromotionCoupon

/** Lists the coupon types of the cloud; a tap picks one and closes the popup. */
class PopCouponSelector : BaseDialogFragment() {
    interface OnCouponSelectedListener {
        fun onCouponSelected(selectCoupon: SdkPromotionCoupon)
    }

    private var listener: OnCouponSelectedListener? = null
    /**
     * Kept in step with the adapter's rows: row i shows coupons[i].
     */
    private val coupons = ArrayList<SdkPromotionCoupon>()

    fun setOnCouponSelectedListener(listener: OnCouponSelectedListener) {
        this.listener = listener
    }

    fun showDialog(activity: BaseActivity) = show(activity)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.customerDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = ListView(requireContext())
        list.id = R.id.coupon_type_lv
        list.setBackgroundResource(R.color.white)
        val adapter = ArrayAdapter<String>(requireContext(), android.R.layout.simple_list_item_1)
        list.adapter = adapter
        // There are no rows until the query succeeds, so a click can only come after coupons is
        // filled.
        list.setOnItemClickListener { _, _, position, _ ->
            listener?.onCouponSelected(coupons[position])
            dismissAllowingStateLoss()
        }
        CouponApi.queryCouponTypes().onSuccess {
            (it.result as? Array<SdkPromotionCoupon>)?.let { types ->
                coupons.addAll(types)
                // Each label is the coupon's name, two spaces, then its selling price formatted by
                // DecimalFormatUtil.formatAmount.
                adapter.addAll(types.map { c -> c.name + "  " + DecimalFormatUtil.formatAmount(c.sellingPrice) })
            }
        }
        return list
    }
}
