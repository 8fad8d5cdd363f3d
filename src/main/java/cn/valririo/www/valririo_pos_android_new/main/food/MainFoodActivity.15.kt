package cn.valririo.www.valririo_pos_android_new.main.food

import android.text.InputFilter
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.kds.KdsRuntimeState
import app.kds.KdsSettings
import cn.valririo.www.mo.kds.DishCategoryIndex
import cn.valririo.www.mo.kdsV2Valririo.KitchenOrderMo
import cn.valririo.www.mo.kdsV2Valririo.KitchenProductItem
import cn.valririo.www.valririo_pos_android_new.databinding.ActivityMainFoodV2Binding
import cn.valririo.www.valririo_pos_android_new.kds.BaseMainActivity
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R
import cn.valririo.www.valririo_pos_android_new.main.MainHelper
import cn.valririo.www.view.CommonAdapter.recyclerview.CommonRecyclerViewAdapter
import cn.valririo.www.view.CommonAdapter.recyclerview.base.ViewHolder
import config.CategoryConfig
import orderlist.OrderListAdapter
import logging.Logger
import dialog.KdsDialogController
import util.GridSpanUtil

class MainFoodActivity : BaseMainActivity() {

    private lateinit var binding: ActivityMainFoodV2Binding

    /**
     * Insertion-ordered map, so its keys keep the order they were added in. A key may map to a
     * null task.
     */
    private val pendingTasks: MutableMap<Long, Runnable?> = LinkedHashMap<Long, Runnable?>()

    private var allProducts: ArrayList<KitchenProductItem> = ArrayList<KitchenProductItem>()

    private var cookingItems: ArrayList<KitchenProductItem> = ArrayList<KitchenProductItem>()

    private var categoryProductItems: ArrayList<KitchenProductItem> = ArrayList<KitchenProductItem>()

    private var productItemList: ArrayList<KitchenProductItem> = ArrayList<KitchenProductItem>()

    private var storeOrders: ArrayList<KitchenOrderMo> = ArrayList<KitchenOrderMo>()

    private var takeOutOrders: ArrayList<KitchenOrderMo> = ArrayList<KitchenOrderMo>()

    private var allOrders: ArrayList<KitchenOrderMo> = ArrayList<KitchenOrderMo>()

    private var categoryUidList: ArrayList<Long> = ArrayList<Long>()

    private var categoryIndexes: ArrayList<DishCategoryIndex> = ArrayList<DishCategoryIndex>()

    private var mainProductAdapter: CommonRecyclerViewAdapter<KitchenProductItem>? = null

    private var cookingAdapter: CommonRecyclerViewAdapter<KitchenProductItem>? = null

    private var finishedAdapter: CommonRecyclerViewAdapter<KitchenProductItem>? = null

    private var categoryAdapter: CommonRecyclerViewAdapter<DishCategoryIndex>? = null

    private var mainOrderAdapter: CommonRecyclerViewAdapter<KitchenOrderMo>? = null

    private var orderAdapter: CommonRecyclerViewAdapter<KitchenOrderMo>? = null

    private var finishedOrderAdapter: CommonRecyclerViewAdapter<KitchenOrderMo>? = null

    private lateinit var mainHelper: MainHelper

    private var orderListAdapter: OrderListAdapter? = null

    private var kdsDialogController: KdsDialogController? = null

    private var currentText: String? = null

    private var lastTime: Long = 0

    private var currentView: View? = null

    private var stateFlag: Boolean = false

    private fun setMainView() {
        initProcessList()
        updateStatusText()

        // Drop scroll listeners from any earlier call before the lists are rebound, so they don't
        // stay attached to the reused RecyclerViews.
        binding.storeRv.clearOnScrollListeners();
        binding.takeOutRv.clearOnScrollListeners();

        // Reset every adapter so that, after this method, only the adapters of the current mode
        // are non-null.
        mainProductAdapter = null
        cookingAdapter = null
        finishedAdapter = null
        categoryAdapter = null
        mainOrderAdapter = null
        orderAdapter = null
        finishedOrderAdapter = null
        // Keep only category uids that still have an entry in pendingTasks.
        categoryUidList.retainAll(pendingTasks.keys)

        // The mode strings must match exactly. Any other value leaves all adapters null and the
        // panel visibility as it was.
        if (KdsRuntimeState.operateModel == "菜品模式") {
            when (KdsRuntimeState.dishShowType) {
                // Split layout: storeRv shows allProducts and takeOutRv shows cookingItems, each
                // as a horizontal list.
                1 -> {
                    binding.fullScreenPanel.setVisibility(View.GONE)
                    binding.splitPanel.setVisibility(View.VISIBLE)

                    mainProductAdapter = object : CommonRecyclerViewAdapter<KitchenProductItem>(
                        this_,
                        allProducts,
                        R.layout.adapter_product_v2,
                    ) {
                        override fun convert(
                            holder: ViewHolder,
                            item: KitchenProductItem,
                            position: Int
                        ) {
                            bindProductItem(this, holder, item, position)
                        }
                    }
                    mainProductAdapter!!.setOnItemClickListener { view, holder, position ->
                        onWaitingItemClick(this@MainFoodActivity, view, holder, position)
                    }

                    binding.storeRv.setAdapter(mainProductAdapter)
                    binding.storeRv.setLayoutManager(
                        LinearLayoutManager(
                            this,
                            LinearLayoutManager.HORIZONTAL,
                            false
                        )
                    )

                    cookingAdapter = object : CommonRecyclerViewAdapter<KitchenProductItem>(
                        this_,
                        cookingItems,
                        R.layout.adapter_product_v2,
                    ) {
                        override fun convert(
                            holder: ViewHolder,
                            item: KitchenProductItem,
                            position: Int
                        ) {
                            bindProductItem(this, holder, item, position)
                        }
                    }
                    cookingAdapter!!.setOnItemClickListener { view, holder, position ->
                        onCookingItemClick(this@MainFoodActivity, view, holder, position)
                    }
                    binding.takeOutRv.setAdapter(cookingAdapter)
                    binding.takeOutRv.setLayoutManager(
                        LinearLayoutManager(
                            this,
                            LinearLayoutManager.HORIZONTAL,
                            false
                        )
                    )
                    // Both lists and their page buttons go to mainHelper. Only the split layouts
                    // make this call.
                    mainHelper.bindPanels(
                        binding.storeRv,
                        binding.storePageLeftLl,
                        binding.storePageRightLl,
                        binding.takeOutRv,
                        binding.takeOutPageLeftLl,
                        binding.takeOutPageRightLl
                    )
                }

                // Full-screen layout with one horizontal entry per category in categoryIndexes.
                // Each entry holds its own product list.
                2 -> {
                    binding.fullScreenPanel.setVisibility(View.VISIBLE)
                    binding.splitPanel.setVisibility(View.GONE)

                    categoryAdapter = object : CommonRecyclerViewAdapter<DishCategoryIndex>(
                        this_,
                        categoryIndexes,
                        R.layout.adapter_dish_category
                    ) {
                        override fun convert(
                            holder: ViewHolder,
                            item: DishCategoryIndex,
                            position: Int
                        ) {
                            val currentOrder: MutableList<KitchenProductItem?> = ArrayList()
                            // This local list shadows the categoryUidList field. The field is not
                            // touched here.
                            val categoryUidList = ArrayList<Long?>()
                            // -9999 is the catch-all category: it lists the products of no other shown category
                            if (item.categoryUid == -9999L) {
                                // Collect every other shown category, so the catch-all entry can
                                // exclude their products.
                                for (index in getCategoryIndexes()) {
                                    if (index.categoryUid != -9999L) {
                                        categoryUidList.add(index.categoryUid)
                                    }
                                }
                            }
                            // Only mode 0 fills the list. Mode 1 and any other value leave it
                            // empty, so the header shows a count of 0.
                            when (CategoryConfig.categoryShowMode) {
                                1 -> if (item.categoryUid == -9999L) {
                                } else {
                                }

                                0 -> if (item.categoryUid == -9999L) {
                                    Logger.i("categoryUidList:${categoryUidList}")
                                    // With shown categories 10 and 20, a finished product in
                                    // category 30 appears under the catch-all entry and nowhere
                                    // else.
                                    currentOrder.addAll(getFinishedProducts().filter {
                                        !categoryUidList.contains(
                                            it.categoryUid
                                        )
                                    })
                                } else {
                                    currentOrder.addAll(getFinishedProducts().filter {
                                        it.categoryUid == item.categoryUid
                                    })
                                }
                            }

                            // The count in brackets always equals the number of products bound
                            // below it.
                            holder.setText(
                                R.id.category_name_tv,
                                "${item.categoryName} (${currentOrder.size})"
                            );

                            // A new adapter is built on every bind. The click handler uses this
                            // bind's currentOrder, not a shared list.
                            val adapterPostProduct =
                                CategoryProductAdapter(
                                    currentOrder,
                                    this@MainFoodActivity,
                                    this_,
                                )
                            adapterPostProduct.setOnItemClickListener { view, holder, position ->
                                onCategoryProductClick(
                                    this@MainFoodActivity,
                                    currentOrder,
                                    adapterPostProduct,
                                    view,
                                    holder,
                                    position
                                )
                            }
                            val recyclerView = holder.getView(R.id.product_rv) as RecyclerView
                            recyclerView.setAdapter(adapterPostProduct)

                            // Columns are capped at 5, and the cap is written back to the item.
                            // For example, 8 becomes 5 columns in a staggered grid. A value of 1
                            // or less gives a single vertical list.
                            if (item.showProductColumns > 1) {
                                if (item.showProductColumns > 5) {
                                    item.showProductColumns = 5
                                }
                                recyclerView.setLayoutManager(
                                    StaggeredGridLayoutManager(
                                        item.showProductColumns,
                                        StaggeredGridLayoutManager.VERTICAL
                                    )
                                )
                            } else {
                                recyclerView.setLayoutManager(
                                    LinearLayoutManager(
                                        this_,
                                        LinearLayoutManager.VERTICAL,
                                        false
                                    ),
                                )
                            }
                        }

                        private fun onCategoryProductClick(
                            activity: MainFoodActivity,
                            currentOrder: List<KitchenProductItem?>,
                            adapterPostProduct: RecyclerView.Adapter<*>,
                            view: View?,
                            holder: ViewHolder?,
                            position: Int
                        ) {
                            // getOrNull passes null for a position outside currentOrder instead of
                            // throwing.
                            activity.selectProduct(currentOrder.getOrNull(position));
                            // Redraw the whole inner list so the selection change shows.
                            adapterPostProduct.notifyDataSetChanged()
                        }
                    }

                    binding.fullScreenRv.setAdapter(categoryAdapter)

                    binding.fullScreenRv.setLayoutManager(
                        LinearLayoutManager(
                            this,
                            LinearLayoutManager.HORIZONTAL,
                            false
                        ),
                    )
                }

                // Full-screen grid of categoryProductItems, using the full-screen item layout.
                3 -> {
                    binding.fullScreenPanel.setVisibility(View.VISIBLE)
                    binding.splitPanel.setVisibility(View.GONE)

                    finishedAdapter = object : CommonRecyclerViewAdapter<KitchenProductItem>(
                        this_,
                        categoryProductItems,
                        R.layout.adapter_product_v2_for_full_sceen
                    ) {
                        override fun convert(
                            holder: ViewHolder,
                            item: KitchenProductItem,
                            position: Int
                        ) {
                            bindProductItem(this, holder, item, position)
                        }
                    }
                    finishedAdapter!!.setOnItemClickListener { view, holder, position ->
                        onFinishedItemClick(this@MainFoodActivity, view, holder, position)
                    }

                    binding.fullScreenRv.setAdapter(finishedAdapter)

                    binding.fullScreenRv.setLayoutManager(
                        GridLayoutManager(
                            this,
                            GridSpanUtil.calculateSpanCount(this_, 224, 12)
                        ),
                    )
                }
            }
        } else if (KdsRuntimeState.operateModel == "整单模式") {
            when (KdsRuntimeState.orderShowType) {
                // Full-screen layout listing allOrders horizontally.
                1 -> {
                    binding.fullScreenPanel.setVisibility(View.VISIBLE)
                    binding.splitPanel.setVisibility(View.GONE)

                    finishedOrderAdapter = object : CommonRecyclerViewAdapter<KitchenOrderMo>(
                        this_,
                        allOrders,
                        R.layout.adapter_order_v2
                    ) {
                        override fun convert(
                            holder: ViewHolder,
                            item: KitchenOrderMo,
                            position: Int
                        ) {
                            // All order adapters bind their items the same way. Only the source
                            // list and the layout differ.
                            bindKitchenOrder(holder, item);
                        }
                    }

                    binding.fullScreenRv.setAdapter(finishedOrderAdapter)
                    binding.fullScreenRv.setLayoutManager(LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
                }

                // Split layout: storeOrders go on the left list and takeOutOrders on the right.
                2 -> {
                    binding.fullScreenPanel.setVisibility(View.GONE)
                    binding.splitPanel.setVisibility(View.VISIBLE)

                    mainOrderAdapter = object : CommonRecyclerViewAdapter<KitchenOrderMo>(
                        this_,
                        storeOrders,
                        R.layout.adapter_order_v2_for_order_type
                    ) {
                        override fun convert(
                            holder: ViewHolder,
                            item: KitchenOrderMo,
                            position: Int
                        ) {
                            bindKitchenOrder(holder, item);
                        }
                    }

                    binding.storeRv.setAdapter(mainOrderAdapter)
                    binding.storeRv.setLayoutManager(LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

                    orderAdapter = object : CommonRecyclerViewAdapter<KitchenOrderMo>(
                        this_,
                        takeOutOrders,
                        R.layout.adapter_order_v2_for_order_type
                    ) {
                        override fun convert(
                            holder: ViewHolder,
                            item: KitchenOrderMo,
                            position: Int
                        ) {
                            bindKitchenOrder(holder, item);
                        }
                    }

                    binding.takeOutRv.setAdapter(orderAdapter)
                    binding.takeOutRv.setLayoutManager(LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

                    mainHelper.bindPanels(
                        binding.storeRv,
                        binding.storePageLeftLl,
                        binding.storePageRightLl,
                        binding.takeOutRv,
                        binding.takeOutPageLeftLl,
                        binding.takeOutPageRightLl
                    )
                }
            }
        }

        // Runs after the adapters and layout managers for the chosen mode are in place.
        leaveFinishPanel()
        updateSearchViews()

        // The food panel is shown or hidden on every call, whatever the mode.
        binding.foodPanel.setVisibility(if (KdsSettings.isFoodPanelVisible()) android.view.View.VISIBLE else android.view.View.GONE)

        // Posted with a 500 ms delay, so it runs on the UI thread after this method returns. Each
        // call posts another refresh.
        binding.fullScreenPanel.postDelayed({ refreshOnTimeout(this) }, 500L);
    }

    /**
     * Passes all six InputFilter arguments unchanged to filterInput and returns its result.
     */
    private val inputFilter = InputFilter { source, start, end, dest, dstart, dend ->
        filterInput(
            source,
            start,
            end,
            dest,
            dstart,
            dend
        )
    }
}
