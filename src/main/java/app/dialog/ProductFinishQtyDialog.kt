/*
 * Collects a whole-number finish count for one kitchen product through an on-screen numpad,
 * prefilled with presetFinishQty or else the remaining quantity. Callers set item, and optionally
 * the title, hint, error resources, resultKey and presetFinishQty, before the dialog is first
 * shown, since onCreate reads them once. Confirm parses the input, drops negatives silently, and
 * rejects fractions and values above the default with a message. Otherwise it returns the number
 * as a string under resultKey via forwardIntent and closes. For merged main items, the total and
 * the finished count come from the merged quantity and the sub-items.
 */
package app.dialog

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.kds2.BasePopupDialog
import app.kds2.NumpadInput
import cn.valririo.www.mo.kdsV2Valririo.KitchenProductItem
import cn.valririo.www.valririo_pos_android_new.databinding.DialogProductFinishByQtyBinding
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R
import cn.valririo.www.valririo_pos_android_new.main.MainHelper
import cn.valririo.www.util.DecimalFormatUtil
import cn.valririo.www.util.DisplayUtils
import java.math.BigDecimal

/**
 * 商品级部分完成弹窗：
 * - 通过 finishQty 告诉业务层“完成了几件”
 */
class ProductFinishQtyDialog(context: Context?) : BasePopupDialog(context, R.style.customerDialog) {
    private lateinit var binding: DialogProductFinishByQtyBinding

    /**
     * Must be assigned before the dialog is first shown, because onCreate and every quantity
     * helper read it.
     */
    lateinit var item: KitchenProductItem
    var titleResId: Int = 0
    var hintResId: Int = 0
    var integerErrorResId: Int = cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R.string.part_finish_qty_integer_only
    var exceedErrorResId: Int = cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R.string.part_finish_qty_must_less_than_total
    var resultKey: String = "finishQty"
    /**
     * 允许外部传入“默认完成数量”。
     */
    var presetFinishQty: BigDecimal? = null

    companion object {

        fun create(context: Context?, _mainHelper: MainHelper): ProductFinishQtyDialog? {
            if (context == null) {
                return null
            }

            return ProductFinishQtyDialog(context)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DialogProductFinishByQtyBinding.inflate(layoutInflater)
        setContentView(binding.root)

        //关闭弹窗
        binding.closeBtn.setOnClickListener {
            dismiss()
        }

        if (titleResId != 0) {
            binding.titleTv.setText(titleResId)
        }
        if (hintResId != 0) {
            binding.confirmBtn.setText(hintResId)
        }

        // The numpad is reset with the default before any key listener can fire, so editing starts
        // from that value.
        NumpadInput.reset(binding.inputTv, DecimalFormatUtil.format(getDefaultFinishQty()))

        binding.num0Btn.setOnClickListener { NumpadInput.pressKey(0) }
        binding.num1Btn.setOnClickListener { NumpadInput.pressKey(1) }
        binding.num2Btn.setOnClickListener { NumpadInput.pressKey(2) }
        binding.num3Btn.setOnClickListener { NumpadInput.pressKey(3) }
        binding.num4Btn.setOnClickListener { NumpadInput.pressKey(4) }
        binding.num5Btn.setOnClickListener { NumpadInput.pressKey(5) }
        binding.num6Btn.setOnClickListener { NumpadInput.pressKey(6) }
        binding.num7Btn.setOnClickListener { NumpadInput.pressKey(7) }
        binding.num8Btn.setOnClickListener { NumpadInput.pressKey(8) }
        binding.num9Btn.setOnClickListener { NumpadInput.pressKey(9) }

        binding.dotBtn.setOnClickListener { NumpadInput.pressKey(101) }
        binding.clearBtn.setOnClickListener { NumpadInput.pressKey(104) }
        binding.confirmBtn.setOnClickListener {
            val entered = DecimalFormatUtil.parse(binding.inputTv.text.toString())
            // A negative entry is dropped without a message and the dialog stays open.
            if (entered < BigDecimal.ZERO) {
                return@setOnClickListener
            }
            // stripTrailingZeros turns 3.00 into scale 0, so it passes, while 2.5 keeps scale 1
            // and is rejected.
            if (entered.stripTrailingZeros().scale() > 0) {
                showMessage(integerErrorResId)
                return@setOnClickListener
            }
            // The cap is the default quantity, so a preset replaces the remaining count as the
            // limit. For example, a total of 5 with 2 finished gives a default of 3, and entering
            // 4 is refused.
            if (entered > getDefaultFinishQty()) {
                showMessage(exceedErrorResId)
                return@setOnClickListener
            }

            forwardIntent(Intent().putExtra(resultKey, entered.toString()))
            dismiss()
        }
    }

    override fun show() {
        super.show()
        // The size is applied after super.show() so the window exists, fixing the dialog at 480 by
        // 540 dp.
        window?.setLayout(DisplayUtils.dpToPx(context, 480f), DisplayUtils.dpToPx(context, 540f))
    }

    private fun getDisplayQty(): BigDecimal {
        return if (item.isMergedMain) {
            item.mergedItemAllQty ?: BigDecimal.ZERO
        } else {
            item.qty ?: BigDecimal.ZERO
        }
    }

    private fun getRemainingQty(): BigDecimal {
        // 剩余 = 总数 - 已完成
        val finished = getCurrentFinishQty()
        val qty = getDisplayQty()
        // finished is whole units, so a fractional total keeps its fraction. For example, 5.5 with
        // 2 finished leaves 3.5.
        return qty.subtract(BigDecimal.valueOf(finished.toLong()))
    }

    private fun getDefaultFinishQty(): BigDecimal {
        // 优先用外部预填写的完成数量，否则默认按“剩余未完成”带出
        return presetFinishQty ?: getRemainingQty()
    }

    // 合并主项按各子项已完成数量累加，并限制在总数范围内。
    private fun getCurrentFinishQty(): Int {
        if (!item.isMergedMain) {
            // A negative total clamps to 0, so partFinishQty is held within 0 to qty. For example,
            // qty 3 with partFinishQty 5 counts as 3.
            val qty = getDisplayQty().toInt().coerceAtLeast(0)
            return item.partFinishQty.coerceIn(0, qty)
        }
        val totalQty = getDisplayQty().toInt().coerceAtLeast(0)
        // Each sub-item is clamped to its own quantity before summing, and a null mergedList
        // counts as 0. For example, sub-items (2 of 3) and (4 of 2) add up to 2 + 2 = 4.
        val finished = item.mergedList?.sumOf { sub ->
            val subQty = (sub.qty ?: BigDecimal.ZERO).toInt().coerceAtLeast(0)
            sub.partFinishQty.coerceIn(0, subQty)
        } ?: 0
        // The sum is clamped again to the merged total, so sub-items can never report more than
        // the main item holds.
        return finished.coerceIn(0, totalQty)
    }
}
