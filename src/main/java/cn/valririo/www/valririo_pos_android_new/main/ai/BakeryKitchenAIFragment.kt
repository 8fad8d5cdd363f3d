/*
 * Shows recognised products in a vertical list. onViewCreated appends the result of
 * DishRecognizer.recognize to the products field, then hands that same list to a
 * BakeryAiProductAdapter. Row clicks and replace clicks reach the listener but do nothing.
 */
package cn.valririo.www.valririo_pos_android_new.main.ai

import ai.DishRecognizer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.valririo.www.mo.Product
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R

/** AI 识别：识别出的菜品列表。 */
class BakeryKitchenAIFragment : BaseFragment() {
    private val products = arrayListOf<Product>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.fragment_bakery_ai, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // recognize returns its list directly, so recognition finishes before the RecyclerView is
        // set up.
        products.addAll(DishRecognizer.recognize())
        val dishRv = view.findViewById<RecyclerView>(R.id.dish_rv)
        dishRv.layoutManager = LinearLayoutManager(context)
        dishRv.adapter = BakeryAiProductAdapter(products, object : BakeryAiProductAdapter.OnItemClickListener {
            override fun onReplaceClick(position: Int, product: Product, replaceIv: View) {}
            override fun onItemClick(position: Int, product: Product) {}
        })
    }
}
