/*
 * Sell-out screen that lists store product categories and shows the selected category's products
 * in a grid, both fetched from the cloud API through the app request queue. initData builds both
 * adapters. Categories load once through a post on the category list view, and products load only
 * when a category row is tapped. Tapping a product opens a DialogSellOutDetail, whose confirmation
 * reloads the current category's products through CategoryRefreshCallback. Each product row looks
 * up its SyncCate record in the local database to decide whether to show a stock-out marker, and a
 * type-20 RefreshEvent redraws the grid.
 */
package cn.valririo.www.valririo_pos_android_new.main

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import cn.leapad.valririo.sync.entity.SyncCate
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.mo.kds.KdsCategory
import cn.valririo.www.mo.kds.KdsProduct
import cn.valririo.www.otto.RefreshEvent
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity
import cn.valririo.www.valririo_pos_android_new.databinding.ActivitySellOutV2Binding
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R
import cn.valririo.www.util.DecimalFormatUtil
import cn.valririo.www.util.DisplayUtils
import cn.valririo.www.util.ListUtil
import cn.valririo.www.view.CommonAdapter.recyclerview.CommonRecyclerViewAdapter
import cn.valririo.www.view.CommonAdapter.recyclerview.base.ViewHolder
import api.PayConstants
import api.CloudApiRequest
import com.squareup.otto.Subscribe as EventSubscriber
import kitchen.SyncCateDao
import logging.Logger
import java.math.BigDecimal
import java.math.RoundingMode

class SellOutActivity : BaseActivity() {
    private lateinit var binding: ActivitySellOutV2Binding
    /**
     * Flattened category tree: each top-level category is followed by its descendants depth first,
     * and isChild marks every entry below the top level.
     */
    private val categories = ArrayList<KdsCategory>()
    lateinit var categoryAdapter: CommonRecyclerViewAdapter<KdsCategory>
    /**
     * Null until a category row is tapped. The category binder compares each row against it to set
     * the activated state, and CategoryRefreshCallback reads it back.
     */
    private var selectedCategory: KdsCategory? = null

    /**
     * The list given to productAdapter. It is cleared at the start of every load and filled only
     * when the request succeeds.
     */
    private val products = ArrayList<KdsProduct>()
    lateinit var productAdapter: CommonRecyclerViewAdapter<KdsProduct>

    /**
     * Clears the grid before sending the request, so earlier products are not shown while loading.
     * On a network error the grid stays empty. A null categoryUid is put into the params as null.
     */
    private fun loadProducts(categoryUid: Long?) {
        products.clear()
        productAdapter.notifyDataSetChanged()
        showLoading("查询商品..")
        // The common parameters are copied into a new map, so adding categoryUid leaves
        // PayConstants.commonParams unchanged.
        val params = HashMap<String, Any?>(PayConstants.commonParams)
        params["categoryUid"] = categoryUid
        val api = PayConstants.buildUrl(PayConstants.apiBase, "kds/getStoreProduct")
        val request = CloudApiRequest(api, params, Array<KdsProduct>::class.java, "kds/getStoreProduct")

        ManagerApp.getRequestQueue().add(request)
        request.setSuccessListener { httpResult ->
            dismissLoading()
            // A result that is not a success only dismisses the loading dialog: no message is
            // shown and the grid stays empty.
            if (httpResult.isSuccess) {
                val resultData = httpResult.result as Array<KdsProduct>
                val productList = resultData.asList()
                if (ListUtil.isNotEmpty(productList)) {
                    products.addAll(productList)
                }
                productAdapter.notifyDataSetChanged()
            }
        }.setErrorListener { error ->
            dismissLoading()
            showMessage(R.string.net_error_str)
        }
    }

    /**
     * Recursive pre-order walk that adds the category before its children. For example, A with
     * children B and C, followed by D, gives A, B, C, D, with only B and C flagged. Grandchildren
     * are flagged true as well.
     */
    private fun flattenCategory(category: KdsCategory, isChild: Boolean) {
        category.isChild = isChild
        categories.add(category)
        if (ListUtil.isNotEmpty(category.children)) {
            for (child in category.children) {
                flattenCategory(child, true)
            }
        }
    }

    private fun calcSpanCount(): Int {
        // The width is converted to dp with 280 dp subtracted. Each column takes 195 dp, rounded
        // down, at least one. For example, 1280 dp becomes 1000, and 1000 / 195 gives 5 columns.
        val width = DisplayUtils.pxToDp(activity, activity.resources.displayMetrics.widthPixels) - 280
        val count = BigDecimal.valueOf(width.toLong()).divide(
            BigDecimal.valueOf(195),
            0,
            RoundingMode.DOWN
        ).max(BigDecimal.ONE) // below 475 dp the quotient is 0: at least one column
        // Logs the resulting column width in dp, which is an integer division of the width by the
        // column count.
        Logger.log("lqj", "itemWidthDp:" + width / count.toInt() + "  count.toInt():" + count + ".toInt()")
        return count.toInt()
    }

    /**
     * Appends to categories without clearing the list first, so each call adds the whole tree
     * again. initData posts it once.
     */
    private fun loadCategories() {
        showLoading("查询商品分类...")
        val params = HashMap<String, Any?>(PayConstants.commonParams)
        val api = PayConstants.buildUrl(PayConstants.apiBase, "kds/getStoreProductCategory")
        val request = CloudApiRequest(
            api, params,
            Array<KdsCategory>::class.java,
            "kds/getStoreProductCategory"
        )
        ManagerApp.getRequestQueue().add(request)
        request.setSuccessListener { httpResult ->
            dismissLoading()
            // Only successful results are flattened, and the adapter is notified once after every
            // top-level category has been walked.
            if (httpResult.isSuccess) {
                val resultData = httpResult.result as Array<KdsCategory>
                val list = resultData.asList()
                if (ListUtil.isNotEmpty(list)) {
                    for (category in list) {
                        flattenCategory(category, false)
                    }
                }
                categoryAdapter.notifyDataSetChanged()
            }
        }.setErrorListener {
            dismissLoading()
            showMessage(R.string.net_error_str)
        }
    }

    /**
     * Sets up the back button, both adapters with their click handlers and both layout managers,
     * then returns the base class result.
     */
    override fun initData(): Boolean {
        binding.backBtn.setOnClickListener { onBackPressed() }

        categoryAdapter =
            object : CommonRecyclerViewAdapter<KdsCategory>(activity, categories, R.layout.adapter_category_v2) {
                override fun convert(
                    holder: ViewHolder,
                    category: KdsCategory,
                    position: Int
                ) {
                    holder.setText(R.id.name_tv, category.name)
                    // The expand arrow is shown only on top-level categories that have children.
                    // Every other row keeps the arrow's space by making it INVISIBLE.
                    holder.setVisible(
                        R.id.spread_iv,
                        if (!category.isChild
                            && ListUtil.isNotEmpty(category.children)
                        ) View.VISIBLE else View.INVISIBLE
                    )
                    // The second arrow is GONE on top-level rows and INVISIBLE on child rows, so
                    // child rows keep its space and top-level rows do not.
                    holder.setVisible(
                        R.id.spread_iv2,
                        if (!category.isChild) View.GONE else View.INVISIBLE
                    )
                    holder.itemView.isActivated = selectedCategory == category
                }
            }
        // getOrNull turns an out-of-range position into a null selection, which then loads
        // products with a null categoryUid.
        categoryAdapter.setOnItemClickListener { view, holder, posi ->
            selectedCategory = categories.getOrNull(posi)
            loadProducts(selectedCategory?.uid)
            // The whole list is refreshed so that the previously activated row also redraws as
            // inactive.
            categoryAdapter.notifyDataSetChanged()
        }
        binding.categoryRv.layoutManager = LinearLayoutManager(this)
        binding.categoryRv.adapter = categoryAdapter
        // Posting delays the category request until the view's message queue runs it, which is
        // after initData has returned.
        binding.categoryRv.post { loadCategories() }

        productAdapter =
            object : CommonRecyclerViewAdapter<KdsProduct>(activity, products, R.layout.adapter_sell_out_product) {
                override fun convert(holder: ViewHolder, product: KdsProduct, position: Int) {
                    holder.setText(R.id.name_tv, product.productName)
                    holder.setText(
                        R.id.stock_tv, getString(
                            R.string.product_stock,
                            DecimalFormatUtil.format(product.stock)
                        )
                    )
                    // One database query runs for each bound row, and only the first matching
                    // SyncCate decides the stock-out state.
                    val cates: ArrayList<SyncCate> = SyncCateDao.getInstance().searchData(
                        "productUid=?", arrayOf<String>(product.uid.toString())
                    )
                    val sellState = if (cates.isEmpty()) null else cates[0].sellState
                    // The stock-out label is shown only when a record exists and its sellState is
                    // exactly 1. No record, a null value or any other value hides it.
                    holder.setVisible(
                        R.id.stock_out_tv,
                        if (cates.isEmpty() || sellState == null || sellState != 1) View.GONE else View.VISIBLE
                    )
                }
            }
        productAdapter.setOnItemClickListener { view, holder, posi ->
            val detail = DialogSellOutDetail.newInstance(activity)
            detail?.setProduct(products[posi])
            detail?.show()
            // The callback is set after show(). Its confirmation reloads products for whichever
            // category is selected at that moment.
            detail?.setCallback(
                CategoryRefreshCallback(this)
            )
        }
        // The column count is computed only once, from the screen width at this point.
        binding.productRv.layoutManager = GridLayoutManager(this, calcSpanCount())
        binding.productRv.adapter = productAdapter
        return super.initData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySellOutV2Binding.inflate(layoutInflater)
        setContentView(binding.root)
        initViews()
    }

    /**
     * Only event type 20 is handled, and other types are ignored. The grid redraw runs on the UI
     * thread, and rebinding makes each row query its SyncCate record again.
     */
    @EventSubscriber
    fun onRefreshEvent(event: RefreshEvent) {
        when (event.type) {
            20 -> runOnUiThread {
                Logger.info("$tag onRefreshEvent syncCate")
                if (isValid) {
                    productAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Read by CategoryRefreshCallback to learn which category to reload.
     */
    fun getSelectedCategory(): KdsCategory? {
        return selectedCategory
    }

    /**
     * Public entry for CategoryRefreshCallback. It runs the same clear-and-fetch request as a
     * category tap.
     */
    fun reloadProducts(categoryUid: Long?) {
        loadProducts(categoryUid)
    }
}
