package api

import android.os.Handler
import android.os.Looper
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.vo.SdkPromotionCoupon
import com.android.volley.VolleyError

/** Promotion coupons of the cloud: the coupon types, numbered coupons of a type and their sale. */
object CouponApi {
    const val TYPES_PATH = "pos/v1/promotionCoupon/queryTypes"
    const val RANGE_PATH = "pos/v1/promotionCoupon/queryByRange"
    const val SELL_PATH = "pos/v1/promotionCoupon/sell"

    /** One request: sent on the main looper after the listeners of the same statement are set. */
    class Call<T>(path: String, params: Map<String, Any?>, resultClass: Class<T>) {
        private val request = CloudApiRequest(PayConstants.buildUrl(path), HashMap(PayConstants.commonParams) + params, resultClass, path)

        init {
            Handler(Looper.getMainLooper()).post { ManagerApp.getRequestQueue().add(request) }
        }

        fun onSuccess(listener: (ApiRespondData<T>) -> Unit): Call<T> {
            request.setSuccessListener(listener)
            return this
        }

        fun onError(listener: (VolleyError) -> Unit): Call<T> {
            request.setErrorListener(listener)
            return this
        }
    }

    @JvmStatic
    fun queryCouponTypes() = Call(TYPES_PATH, emptyMap(), Array<SdkPromotionCoupon>::class.java)

    /** Unsold coupons of type [uid] numbered from [startNo] to [endNo]. */
    @JvmStatic
    fun queryCouponsByRange(uid: Long, startNo: String, endNo: String) =
        Call(RANGE_PATH, mapOf("promotionCouponUid" to uid, "startNo" to startNo, "endNo" to endNo), Array<SdkPromotionCoupon>::class.java)

    /** Sells [coupons], each at its current price, for [amount] paid. */
    @JvmStatic
    fun sellCoupons(coupons: List<SdkPromotionCoupon>, amount: java.math.BigDecimal) =
        Call(SELL_PATH, mapOf("coupons" to coupons.map { mapOf("uid" to it.uid, "price" to it.curPrice) }, "amount" to amount), Any::class.java)
}
