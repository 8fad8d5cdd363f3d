/*
 * Builds a small dialog in code: a decimal-number field beside a confirm button. newInstance
 * stores the price as a plain string in the arguments, and onCreateView reads it back into the
 * field. A confirm click parses the text and hands the BigDecimal to the listener from
 * setOnPriceConfirmListener, then closes the dialog. The listener lives in a plain field, not in
 * the arguments, so it has to be set on each instance before the user confirms.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.couponSale

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R
import java.math.BigDecimal

/** Edits the price a coupon type sells at; confirm hands on the entered price. */
class PopCouponDiscount : BaseDialogFragment() {
    interface OnPriceConfirmListener {
        fun onPriceConfirm(price: BigDecimal)
    }

    private var listener: OnPriceConfirmListener? = null

    fun setOnPriceConfirmListener(listener: OnPriceConfirmListener) {
        this.listener = listener
    }

    fun showDialog(activity: BaseActivity) = show(activity)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style is set in onCreate, before the dialog is built, because that is when
        // DialogFragment reads it; STYLE_NO_TITLE removes the dialog's title area.
        setStyle(STYLE_NO_TITLE, R.style.customerDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = LinearLayout(requireContext())
        root.setBackgroundResource(R.color.white)
        val priceEt = EditText(requireContext())
        priceEt.id = R.id.coupon_price_et
        // The keyboard offers digits and a decimal point but no sign, so a negative price can't be
        // typed.
        priceEt.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        // A null price was stored as a null string, so the field starts blank.
        priceEt.setText(arguments?.getString("price").orEmpty())
        // A width of 0 with weight 1 lets the field take all the width the button leaves.
        root.addView(priceEt, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        val confirm = Button(requireContext())
        confirm.id = R.id.picker_confirm_btn
        confirm.setText(R.string.ui_confirm)
        confirm.setOnClickListener {
            // Text such as "12.50" parses to 12.50 and is passed on. Blank text or a lone "."
            // gives null, so nothing fires and the dialog stays open.
            priceEt.text.toString().toBigDecimalOrNull()?.let {
                listener?.onPriceConfirm(it)
                dismissAllowingStateLoss()
            }
        }
        root.addView(confirm)
        return root
    }

    companion object {
        @JvmStatic
        fun newInstance(price: BigDecimal?): PopCouponDiscount {
            val pop = PopCouponDiscount()
            // toPlainString avoids exponent form, so a price of 1E+2 is stored as "100", which the
            // field can show and parse again.
            pop.arguments = Bundle().apply { putString("price", price?.toPlainString()) }
            return pop
        }
    }
}
