package cn.valririo.www.valririo_pos_android_new.activity.main.couponSale

import api.CouponApi
import cn.valririo.www.util.DecimalFormatUtil
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R
import cn.valririo.www.vo.SdkPromotionCoupon
import config.CurrencyConfig
import java.math.BigDecimal

/** Coupon sale screens: the coupons chosen to sell, their subtotal, and the sale itself. */
open class CouponSaleBaseActivity : BaseActivity() {
    val selectedCouponList: ArrayList<SdkPromotionCoupon> = ArrayList()

    fun isCouponSelected(coupon: SdkPromotionCoupon): Boolean = selectedCouponList.any { it.uid == coupon.uid }

    fun removeSelectedCoupon(coupon: SdkPromotionCoupon) {
        selectedCouponList.removeAll { it.uid == coupon.uid }
    }

    /** "N coupons, total ¥x" of the selected coupons at their current prices. */
    fun getSelectedSubtotalText(): String {
        val total = selectedCouponList.fold(BigDecimal.ZERO) { sum, c -> sum.add(c.curPrice ?: BigDecimal.ZERO) }
        return getString(R.string.subtotal_info, selectedCouponList.size, CurrencyConfig.currencySymbol + DecimalFormatUtil.formatAmount(total))
    }

    fun getExpiryDateText(startDate: String?, endDate: String?): String = "${startDate.orEmpty()} ~ ${endDate.orEmpty()}"

    /** Clears what the screen entered for the next sale. */
    open fun resetInputs() {
    }

    /** Sells the selected coupons for [total], paid in cash. */
    fun toPayment(total: BigDecimal) {
        showLoading()
        CouponApi.sellCoupons(ArrayList(selectedCouponList), total).onSuccess {
            hideLoading()
            if (it.isSuccess) {
                showToast(getString(R.string.coupon_sold, CurrencyConfig.currencySymbol + DecimalFormatUtil.formatAmount(total)))
                selectedCouponList.clear()
                resetInputs()
            } else {
                showToastMessage(it.allErrorMessage)
            }
        }.onError {
            hideLoading()
            showToast(R.string.net_error_warning)
        }
    }
}
