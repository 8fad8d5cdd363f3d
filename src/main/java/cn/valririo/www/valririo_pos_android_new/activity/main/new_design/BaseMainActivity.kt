package cn.valririo.www.valririo_pos_android_new.activity.main.new_design

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.GridView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import api.PayConstants
import api.CloudApiRequest
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.mo.kds.KdsCategory
import cn.valririo.www.valririo_pos_android_new.activity.dailySummary.NewDailyStatementActivity
import cn.valririo.www.valririo_pos_android_new.activity.history.HistoryOrderActivity
import cn.valririo.www.valririo_pos_android_new.activity.main.couponSale.CouponBatchSaleActivity
import cn.valririo.www.valririo_pos_android_new.activity.report.ReportActivity
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R
import cn.valririo.www.vo.SdkCategoryOption
import cn.valririo.www.vo.SdkCategory
import cn.valririo.www.vo.SdkProduct
import config.AppConfig
import kitchen.ProductDao
import res.ResUtils

/**
 * The POS sell screen: the category grid (first cell "all"), the products of the chosen category
 * and the menus of the top bar, each opening its POS screen.
 */
open class BaseMainActivity : BaseActivity() {
    var isNewDesign = false
    private var panelExpanded = false
    private var currentCategory: SdkCategoryOption? = null
    private val categoryGridAdapter = CategoryGridAdapter()
    private val products = ArrayList<SdkProduct>()

    /** Opens the POS screen of a top-bar menu (ids as in the array main_menu_names). */
    fun handleMenu(menuId: Int) {
        val screen = when (menuId) {
            0 -> HistoryOrderActivity::class.java
            1 -> NewDailyStatementActivity::class.java
            2 -> ReportActivity::class.java
            3 -> CouponBatchSaleActivity::class.java
            else -> return
        }
        startActivity(Intent(this, screen))
    }

    /** Applies the bar style; screens with a top bar override it. */
    open fun updateBarLayout() {
    }

    /** Back first folds the category panel; true when the press is used up. */
    open fun consumeBackPress(): Boolean {
        if (panelExpanded) {
            setPanelExpanded(false)
            return true
        }
        return false
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (!consumeBackPress()) {
            super.onBackPressed()
        }
    }

    fun setGrayBarStyle(gray: Boolean) {
        findViewById<View>(R.id.content_ll).setBackgroundColor(
            ResUtils.getAttrColor(this, if (gray) R.attr.grayNull else R.attr.gray06)
        )
    }

    /**
     * Category cells from the local products' categories, "all" first; then all products. The store's
     * category list, when the cloud gives it, takes their place: its top-level categories, each with its
     * sub-categories in AppConfig.childCategoryMap.
     */
    fun initCategories() {
        val all = SdkCategory()
        all.uid = -998
        all.name = getString(R.string.all_category)
        AppConfig.categoryOptions.clear()
        AppConfig.childCategoryMap.clear()
        AppConfig.categoryOptions.add(SdkCategoryOption(all))
        ProductDao.table.searchDatas(null, null).mapNotNull { it.sdkCategory }.distinct().forEach {
            AppConfig.categoryOptions.add(SdkCategoryOption(it))
            AppConfig.childCategoryMap[it.uid] = emptyList()
        }
        findViewById<GridView>(R.id.ctg_gv).adapter = categoryGridAdapter
        findViewById<ListView>(R.id.product_lv).adapter =
            ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, ArrayList())
        loadProducts(-998)
        loadStoreCategories()
    }

    private fun loadStoreCategories() {
        val request = CloudApiRequest(
            PayConstants.buildUrl(PayConstants.apiBase, "kds/getStoreProductCategory"),
            HashMap<String, Any?>(PayConstants.commonParams),
            Array<KdsCategory>::class.java,
            "kds/getStoreProductCategory"
        )
        ManagerApp.getRequestQueue().add(request)
        request.setSuccessListener { httpResult ->
            val categories = httpResult.result
            if (httpResult.isSuccess && categories != null) {
                AppConfig.categoryOptions.subList(1, AppConfig.categoryOptions.size).clear()
                AppConfig.childCategoryMap.clear()
                categories.forEach {
                    AppConfig.categoryOptions.add(categoryOption(it))
                    addChildCategories(it)
                }
                categoryGridAdapter.notifyDataSetChanged()
            }
        }
    }

    private fun categoryOption(category: KdsCategory): SdkCategoryOption {
        val sdkCategory = SdkCategory()
        sdkCategory.uid = category.uid
        sdkCategory.name = category.name
        return SdkCategoryOption(sdkCategory)
    }

    private fun addChildCategories(category: KdsCategory) {
        AppConfig.childCategoryMap[category.uid] = category.children.orEmpty().map { categoryOption(it) }
        category.children.orEmpty().forEach { addChildCategories(it) }
    }

    /** The category [uid] and every category under it. */
    private fun categoryUids(uid: Long): List<Long> =
        listOf(uid) + AppConfig.childCategoryMap[uid].orEmpty().flatMap { categoryUids(it.sdkCategory.uid) }

    fun setCurrentCategory(option: SdkCategoryOption?) {
        currentCategory = option
    }

    fun getCategoryGridAdapter(): CategoryGridAdapter = categoryGridAdapter

    fun isPanelExpanded(): Boolean = panelExpanded

    /** An expanded panel shows the category grid over the whole content. */
    fun setPanelExpanded(expanded: Boolean) {
        panelExpanded = expanded
        findViewById<View>(R.id.product_lv).visibility = if (expanded) View.GONE else View.VISIBLE
    }

    /** Products of category [categoryUid]; -998 is all. */
    fun loadProducts(categoryUid: Int) {
        showProducts(ProductDao.table.searchDatas(null, null).filter { categoryUid == -998 || it.sdkCategory?.uid == categoryUid.toLong() })
    }

    /** Products of the option's category and of the categories under it. */
    fun loadOptionProducts(option: SdkCategoryOption) {
        val uids = categoryUids(option.sdkCategory.uid)
        showProducts(ProductDao.table.searchDatas(null, null).filter { it.sdkCategory?.uid in uids })
    }

    private fun showProducts(list: List<SdkProduct>) {
        products.clear()
        products.addAll(list)
        @Suppress("UNCHECKED_CAST")
        val adapter = findViewById<ListView>(R.id.product_lv).adapter as ArrayAdapter<String>
        adapter.clear()
        adapter.addAll(list.map { it.name + "  " + ResUtils.getString(R.string.msg_selling_price) + it.sellPrice })
    }

    /** Opens the category cell at [position] with the panel expanded. */
    fun openCategoryAt(position: Int) {
        selectCategoryAt(position)
        setPanelExpanded(true)
    }

    /** The sub-categories of [option] as a row of buttons under the grid. */
    fun showSubcategoryPop(option: SdkCategoryOption?, children: List<SdkCategoryOption>) {
        val row = findViewById<LinearLayout>(R.id.sub_ctg_ll)
        row.removeAllViews()
        children.forEach { child ->
            row.addView(Button(this).apply {
                text = child.sdkCategory.name
                setOnClickListener { loadOptionProducts(child) }
            })
        }
        row.visibility = View.VISIBLE
    }

    /** Selects the cell at [position]; the sub-category row stays only for a category that has some. */
    fun selectCategoryAt(position: Int) {
        categoryGridAdapter.setSelectedPosition(position)
        AppConfig.categoryOptions[position]?.let {
            if (AppConfig.childCategoryMap[it.sdkCategory.uid].isNullOrEmpty()) {
                findViewById<View>(R.id.sub_ctg_ll).visibility = View.GONE
            }
            setCurrentCategory(it)
            loadOptionProducts(it)
        }
    }

    /** The action cell expands the category panel. */
    fun onSpecialCategoryClick() {
        setPanelExpanded(true)
    }

    /** The category cells; the selected one is highlighted. */
    inner class CategoryGridAdapter : BaseAdapter() {
        private var selectedPosition = 0

        fun setSelectedPosition(position: Int) {
            selectedPosition = position
            notifyDataSetChanged()
        }

        override fun getCount(): Int = AppConfig.categoryOptions.size

        override fun getItem(position: Int): Any? = AppConfig.categoryOptions[position]

        override fun getItemId(position: Int): Long = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val cell = convertView as? TextView ?: TextView(this@BaseMainActivity).apply {
                minHeight = ResUtils.dp2px(48)
                gravity = android.view.Gravity.CENTER
            }
            cell.text = AppConfig.categoryOptions[position]?.sdkCategory?.name.orEmpty()
            cell.setBackgroundResource(if (position == selectedPosition) R.color.pos_row_selected else R.color.white)
            return cell
        }
    }
}
