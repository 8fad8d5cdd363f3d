/*
 * Sells a batch of promotion coupons: the cashier picks one coupon type, may override its price,
 * enters a start and end coupon number, and the server returns the coupons in that range. Results
 * fill promotionCouponList for display and are all pre-selected in the inherited
 * selectedCouponList. Tapping a row toggles its selection, and every change rewrites the subtotal
 * label. selectedCoupon must be chosen in the selector popup before searching or discounting, and
 * choosing a different type clears both lists. Next sums the selected coupons' current prices and
 * passes the total to toPayment.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.couponSale

import android.graphics.Paint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.otto.LoadingEvent
import cn.valririo.www.valririo_pos_android_new.activity.comm.SimpleWarningDialogFragment
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R
import cn.valririo.www.valririo_pos_android_new.view.RecyclerViewItemDecoration
import cn.valririo.www.util.ClickUtil
import cn.valririo.www.util.DecimalFormatUtil
import cn.valririo.www.view.CommonAdapter.recyclerview.CommonRecyclerViewAdapter
import cn.valririo.www.view.CommonAdapter.recyclerview.base.ViewHolder
import cn.valririo.www.vo.SdkPromotionCoupon

import com.squareup.otto.Subscribe

import java.math.BigDecimal

import res.ResUtils
import config.CurrencyConfig
import api.CouponApi

/**
 * Every button and the coupon label route through the single onClick below, so new clickable views
 * need a branch there.
 */
class CouponBatchSaleActivity : CouponSaleBaseActivity(), View.OnClickListener {

    /**
     * Rows from the last range query. The adapter is built on this same list instance, so it is
     * always mutated in place and then notified, never reassigned.
     */
    private val promotionCouponList: ArrayList<SdkPromotionCoupon> = ArrayList()
    /**
     * Assigned in initViews during onCreate; resetInputs and the click handlers use it, so they
     * must not run before onCreate.
     */
    private lateinit var promotionCouponAdapter: CommonRecyclerViewAdapter<SdkPromotionCoupon>
    /**
     * Coupon type picked in the selector, null until then. Its curPrice is copied onto every
     * queried coupon and every selected coupon when the price changes.
     */
    private var selectedCoupon: SdkPromotionCoupon? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coupon_batch_sale)
        initViews()
    }

    override fun initViews() {
        findViewById<AppCompatTextView>(R.id.back_tv).setOnClickListener(this)

        findViewById<AppCompatButton>(R.id.discount_price_btn).setOnClickListener(this)
        findViewById<AppCompatButton>(R.id.replace_btn).setOnClickListener(this)
        findViewById<AppCompatButton>(R.id.search_btn).setOnClickListener(this)
        findViewById<AppCompatButton>(R.id.clean_btn).setOnClickListener(this)
        findViewById<AppCompatButton>(R.id.next_btn).setOnClickListener(this)

        findViewById<AppCompatTextView>(R.id.coupon_tv).setOnClickListener(this)
        // Shows the subtotal for whatever is already selected before the user does anything.
        findViewById<AppCompatTextView>(R.id.coupon_selected_subtotal_tv).text = getSelectedSubtotalText()

        // Searching needs both the start and the end coupon number
        findViewById<AppCompatButton>(R.id.search_btn).isEnabled =
            findViewById<AppCompatEditText>(R.id.start_coupon_no_et).length() > 0
                    && findViewById<AppCompatEditText>(R.id.end_coupon_no_et).length() > 0
        // One watcher is shared by both fields and re-applies the same rule as above after each
        // edit; for example, clearing the end field disables search at once.
        val textWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                findViewById<AppCompatButton>(R.id.search_btn).isEnabled =
                    findViewById<AppCompatEditText>(R.id.start_coupon_no_et).length() > 0
                            && findViewById<AppCompatEditText>(R.id.end_coupon_no_et).length() > 0
            }
        }
        findViewById<AppCompatEditText>(R.id.start_coupon_no_et).addTextChangedListener(textWatcher)
        findViewById<AppCompatEditText>(R.id.end_coupon_no_et).addTextChangedListener(textWatcher)

        findViewById<RecyclerView>(R.id.coupon_rv).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.coupon_rv).addItemDecoration(
            RecyclerViewItemDecoration(
                ResUtils.getAttrColor(this, R.attr.gray06),
                1,
                0
            )
        )
        // The adapter reads promotionCouponList directly, so it sees clears and additions once
        // notified.
        promotionCouponAdapter =
            object : CommonRecyclerViewAdapter<SdkPromotionCoupon>(
                this,
                promotionCouponList,
                R.layout.adapter_coupon_batch_sale_item
            ) {
                override fun convert(holder: ViewHolder?, item: SdkPromotionCoupon, position: Int) {
                    holder?.setText(R.id.code_tv, item.promotionCouponCode.toString())
                    holder?.setText(R.id.expiry_date_tv, getExpiryDateText(item.startDate, item.endDate))
                    // Selection is recomputed on every bind, so a recycled row view never keeps
                    // the highlight of the coupon it showed before.
                    holder?.setActivated(R.id.item_ll, isCouponSelected(item))
                    holder?.setOnClickListener(R.id.item_ll, View.OnClickListener {
                        if (isCouponSelected(item)) {
                            removeSelectedCoupon(item)
                        } else {
                            selectedCouponList.add(item)
                        }
                        // Only the tapped row is rebound; the position is the one captured when
                        // this row was bound.
                        notifyItemChanged(position)
                        findViewById<AppCompatTextView>(R.id.coupon_selected_subtotal_tv).text = getSelectedSubtotalText()
                    })
                }
            }
        findViewById<RecyclerView>(R.id.coupon_rv).adapter = promotionCouponAdapter
    }

    /**
     * Rejects ranges whose two numbers differ in length before any request is sent; for example,
     * "0001" to "120" shows the warning dialog and returns.
     */
    private fun queryCouponBatch() {
        val startCouponNo = findViewById<AppCompatEditText>(R.id.start_coupon_no_et).text.toString()
        val endCouponNo = findViewById<AppCompatEditText>(R.id.end_coupon_no_et).text.toString()
        if (startCouponNo.length != endCouponNo.length) {
            SimpleWarningDialogFragment.newInstance(R.string.batch_query_coupon_warn)
                .apply {
                    setSingleButton(true)
                }.showDialog(this)
            return
        }
        // Does nothing when no type is chosen; onClick already shows a toast in that case.
        selectedCoupon?.let {
            showLoading()
            CouponApi.queryCouponsByRange(
                it.uid,
                findViewById<AppCompatEditText>(R.id.start_coupon_no_et).text.toString(),
                findViewById<AppCompatEditText>(R.id.end_coupon_no_et).text.toString()
            ).onSuccess {
                hideLoading()
                if (it.isSuccess) {
                    // Each fetched coupon takes the chosen type's current price, so a discount set
                    // before searching applies to the results. This relies on selectedCoupon still
                    // being set when the response arrives.
                    val coupons = it.result as? Array<SdkPromotionCoupon>
                    coupons?.forEach {
                        it.curPrice = selectedCoupon!!.curPrice
                    }
                    // Both lists are cleared even when the query finds nothing, so rows from an
                    // earlier range never remain.
                    promotionCouponList.clear()
                    selectedCouponList.clear()
                    if (coupons == null || coupons.isEmpty()) {
                        showToast(R.string.batch_query_coupon_none)
                    } else {
                        // Every returned coupon starts out selected.
                        promotionCouponList.addAll(coupons)
                        selectedCouponList.addAll(coupons)
                    }
                    promotionCouponAdapter.notifyDataSetChanged()
                    findViewById<AppCompatTextView>(R.id.coupon_selected_subtotal_tv).text = getSelectedSubtotalText()
                } else {
                    // The request succeeded but the server reported failure, so its own messages
                    // are shown; transport failures land in onError instead.
                    showToastMessage(it.allErrorMessage)
                }
            }.onError {
                hideLoading()
                showToast(R.string.query_fail)
            }
        }
    }

    /**
     * Clears the listed rows and both range fields; selectedCoupon and selectedCouponList are not
     * touched here.
     */
    override fun resetInputs() {
        promotionCouponList.clear()
        promotionCouponAdapter.notifyDataSetChanged()
        findViewById<AppCompatEditText>(R.id.start_coupon_no_et).setText("")
        findViewById<AppCompatEditText>(R.id.end_coupon_no_et).setText("")
    }

    override fun onClick(v: View?) {
        // Repeated taps within the fast-click window are ignored, which keeps a double tap from
        // opening two popups or starting two queries.
        if (ClickUtil.isFastClick()) {
            return
        }
        when(v?.id) {
            R.id.back_tv -> {
                finish()
            }

            R.id.discount_price_btn -> {
                selectedCoupon?.let {
                    // The popup opens with the type's current price, not its selling price, so a
                    // second discount edits the first.
                    val discount = PopCouponDiscount.newInstance(it.curPrice)
                    discount.setOnPriceConfirmListener(object : PopCouponDiscount.OnPriceConfirmListener {
                        override fun onPriceConfirm(price: BigDecimal) {
                            // The confirmed price goes to the type, its label, and only the
                            // coupons currently selected; unselected rows keep the price they had.
                            selectedCoupon!!.curPrice = price
                            refreshCouponPrice()
                            selectedCouponList.forEach {
                                it.curPrice = price
                            }
                            findViewById<AppCompatTextView>(R.id.coupon_selected_subtotal_tv).text = getSelectedSubtotalText()
                        }
                    })
                    discount.showDialog(this)
                }
            }

            R.id.replace_btn,
            R.id.coupon_tv -> {
                val selector = PopCouponSelector()
                selector.setOnCouponSelectedListener(object : PopCouponSelector.OnCouponSelectedListener {
                    override fun onCouponSelected(selectCoupon: SdkPromotionCoupon) {
                        // Picking the type that is equal to the current one returns early, keeping
                        // the price override and the listed rows.
                        if (selectCoupon == selectedCoupon) {
                            return
                        }
                        selectedCoupon = selectCoupon
                        // A newly chosen type starts at its selling price, dropping any earlier
                        // override.
                        selectedCoupon!!.curPrice = selectCoupon.sellingPrice
                        refreshCouponPrice()
                        // Rows from the previous type are discarded because they carry that type's
                        // price.
                        promotionCouponList.clear()
                        selectedCouponList.clear()
                        promotionCouponAdapter.notifyDataSetChanged()
                        findViewById<AppCompatTextView>(R.id.coupon_selected_subtotal_tv).text = getSelectedSubtotalText()
                    }
                })
                selector.showDialog(this)
            }

            R.id.search_btn -> {
                if (selectedCoupon == null) {
                    showToast(R.string.select_sale_coupon)
                } else {
                    queryCouponBatch()
                }
            }

            // Deselects every row but keeps them listed so they can be picked again.
            R.id.clean_btn -> {
                selectedCouponList.clear()
                promotionCouponAdapter.notifyDataSetChanged()
                findViewById<AppCompatTextView>(R.id.coupon_selected_subtotal_tv).text = getSelectedSubtotalText()
            }

            R.id.next_btn -> {
                // With no coupon selected, Next does nothing.
                if (selectedCouponList.isNotEmpty()) {
                    var subTotal = BigDecimal.ZERO
                    // Coupons with a null current price are skipped; for example, prices 10, null
                    // and 5 give a subtotal of 15.
                    for (i in 0 until selectedCouponList.size) {
                        selectedCouponList[i].curPrice?.let {
                            subTotal = subTotal.add(it)
                        }
                    }

                    toPayment(subTotal)
                }
            }

            else -> {}
        }
    }

    /**
     * Shows the chosen type with either its overridden price or its plain selling price, and does
     * nothing while no type is chosen.
     */
    private fun refreshCouponPrice() {
        selectedCoupon?.let {
            findViewById<AppCompatTextView>(R.id.coupon_tv).isActivated = true
            // compareTo ignores scale, so 10 and 10.00 count as the same price and take the plain
            // branch; for example, selling price 20 with current price 15 shows 15 in the main
            // color and 20 struck through.
            if (it.sellingPrice != null && it.curPrice != null && it.sellingPrice.compareTo(it.curPrice) != 0) {
                findViewById<AppCompatTextView>(R.id.coupon_tv).text =
                    "${it.name} ${getString(R.string.current_price)}"
                findViewById<AppCompatTextView>(R.id.coupon_real_price_tv).text = CurrencyConfig.currencySymbol + DecimalFormatUtil.formatAmount(it.curPrice)
                findViewById<AppCompatTextView>(R.id.coupon_real_price_tv).visibility = View.VISIBLE
                findViewById<AppCompatTextView>(R.id.coupon_real_price_tv).setTextColor(ResUtils.getAttrColor(this, R.attr.mainColor))
                findViewById<AppCompatTextView>(R.id.coupon_origin_price_tv).visibility = View.VISIBLE
                findViewById<AppCompatTextView>(R.id.coupon_origin_price_tv).text = getString(R.string.original_price) + DecimalFormatUtil.formatAmount(it.sellingPrice)
                // Assigning the flags leaves strike-through as the only paint flag on this view.
                findViewById<AppCompatTextView>(R.id.coupon_origin_price_tv).paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
            } else {
                findViewById<AppCompatTextView>(R.id.coupon_tv).text =
                    "${it.name} ${getString(R.string.product_add_sell_price)}"
                findViewById<AppCompatTextView>(R.id.coupon_real_price_tv).text = CurrencyConfig.currencySymbol + DecimalFormatUtil.formatAmount(it.sellingPrice)
                findViewById<AppCompatTextView>(R.id.coupon_real_price_tv).visibility = View.VISIBLE
                findViewById<AppCompatTextView>(R.id.coupon_real_price_tv).setTextColor(ResUtils.getAttrColor(this, R.attr.gray01))
                // Without an override the original-price line is hidden, since it would repeat the
                // shown price.
                findViewById<AppCompatTextView>(R.id.coupon_origin_price_tv).visibility = View.GONE
            }
        }
    }

    /**
     * Response handling is left entirely to the base activity; this class adds nothing here.
     */
    @Subscribe
    override fun onHttpRespond(data: ApiRespondData<*>) {
        super.onHttpRespond(data)
    }

    /**
     * Likewise a pass-through to the base activity's loading-event handling.
     */
    @Subscribe
    override fun onLoadingEvent(event: LoadingEvent) {
        super.onLoadingEvent(event)
    }
}
