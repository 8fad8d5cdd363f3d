/*
 * Shows a list of products as recognized-dish rows in a RecyclerView, each with the dish name, a
 * marker for non-standard items and a standard weight range. The range is looked up per row in
 * AiQualityControlManager by the product's uid. Taps on the replace icon and on the dish area are
 * passed to the caller through OnItemClickListener, together with the row position captured when
 * the row was bound.
 */
package cn.valririo.www.valririo_pos_android_new.main.ai

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import cn.leapad.valririo.sync.entity.SyncProductAIQualityControl
import cn.valririo.www.mo.Product
import cn.valririo.www.valririo_pos_android_new.databinding.AdapterAiRecognizeDishBinding
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R
import cn.valririo.www.util.ClickUtil
import cn.valririo.www.util.DecimalFormatUtil
import cn.valririo.www.util.ListUtil
import cn.valririo.www.util.StringUtil2
import kitchen.AiQualityControlManager

class BakeryAiProductAdapter(
    private val products: List<Product>,
    private val onItemClickListener: OnItemClickListener
) : RecyclerView.Adapter<BakeryAiProductAdapter.ViewHolder>() {

    /**
     * onReplaceClick also receives the replace icon view itself, so the caller gets the tapped
     * view along with the position and product.
     */
    interface OnItemClickListener {
        fun onReplaceClick(position: Int, product: Product, replaceIv: View)
        fun onItemClick(position: Int, product: Product)
    }

    inner class ViewHolder(private val binding: AdapterAiRecognizeDishBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(position: Int, product: Product) {
            val sdkProduct = product.getSdkProduct()
            binding.nameTv.text = sdkProduct.name

            binding.replaceIv.setOnClickListener {
                // Rapid repeat taps are dropped through ClickUtil.isFastClick; the dish-area click
                // below has no such guard.
                if (ClickUtil.isFastClick()) return@setOnClickListener

                onItemClickListener.onReplaceClick(position, product, binding.replaceIv)
            }
            binding.dishLl.setOnClickListener {
                onItemClickListener.onItemClick(position, product)
            }
            // The activated state on the whole row follows isUnStandard, so state-aware
            // backgrounds can mark it. INVISIBLE keeps the icon's space, so rows keep the same
            // layout either way.
            itemView.isActivated = product.isUnStandard
            binding.unStandardIv.visibility =
                if (product.isUnStandard) View.VISIBLE else View.INVISIBLE

            // Holders are reused, so the text is reset first; otherwise a product with no
            // quality-control entry would keep the previous row's range.
            binding.weightScopeTv.text = StringUtil2.getString(R.string.null_str)
            val aiQualityControl: SyncProductAIQualityControl? =
                AiQualityControlManager.instance.findQualityControl(sdkProduct.getUid())
            // When an entry exists, its minimum and maximum weights are each passed through
            // DecimalFormatUtil and placed into dish_standard_weight_scope in that order.
            if (aiQualityControl != null) {
                binding.weightScopeTv.text = StringUtil2.getFormatString(
                    R.string.dish_standard_weight_scope,
                    DecimalFormatUtil.formatDecimal(aiQualityControl.getWeightMinValue()),
                    DecimalFormatUtil.formatDecimal(aiQualityControl.getWeightMaxValue())
                )
            }
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Binding is skipped for an empty list or a null element, and the holder then keeps
        // whatever it showed before.
        if (ListUtil.isNotEmpty(products) && null != products[position]) {
            holder.bind(position, products[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = AdapterAiRecognizeDishBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ViewHolder(binding)
    }

    override fun getItemCount(): Int {
        // An empty list gives a count of zero, so onBindViewHolder is not called.
        return if (ListUtil.isNotEmpty(products)) products.size else 0
    }
}
