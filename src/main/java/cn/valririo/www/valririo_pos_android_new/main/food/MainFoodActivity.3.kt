package cn.valririo.www.valririo_pos_android_new.main.food

import android.text.TextUtils
import android.view.View
import cn.valririo.www.mo.kdsV2Valririo.KitchenOrderMo
import cn.valririo.www.mo.kdsV2Valririo.KitchenProductItem
import cn.valririo.www.valririo_pos_android_new.databinding.ActivityMainFoodV2Binding
import cn.valririo.www.valririo_pos_android_new.kds.BaseMainActivity
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R
import app.kds.KdsRuntimeState
import app.kds.kitchen.OrderKeywordMatcher

/**
 * Food screen that shows kitchen products or whole orders, filtered by the selected status tab and
 * an optional search keyword.
 */
class MainFoodActivity : BaseMainActivity() {

    private lateinit var binding: ActivityMainFoodV2Binding

    private var allDishView: View? = null
    private var timeOutWarnTime: Long = 0L

    private var allProducts = ArrayList<KitchenProductItem>()
    private var cookingItems = ArrayList<KitchenProductItem>()
    private var categoryProductItems = ArrayList<KitchenProductItem>()

    private var finishedItems = ArrayList<KitchenProductItem>()

    private var storeOrders = ArrayList<KitchenOrderMo>()
    private var takeOutOrders = ArrayList<KitchenOrderMo>()
    private var allOrders = ArrayList<KitchenOrderMo>()
    private var allOrders2 = ArrayList<KitchenOrderMo>()

    private var searchKeyword: String = ""

    // Filters and groups kitchen products and orders for the food screen by search keyword,
    // selected status tab and operate mode; a null view reuses the last selected tab.
    private fun filterOrders(tabsView: View?, searchKeyWord: String?) {
        // Every derived list is rebuilt from scratch on each call. allOrders2 is the source and is
        // never cleared here, so it must already hold the current orders before filtering.
        allProducts.clear()
        cookingItems.clear()
        categoryProductItems.clear()
        storeOrders.clear()
        takeOutOrders.clear()
        allOrders.clear()

        // 给搜索按钮初始状态
        binding.searchIv.visibility = View.GONE

        // A null tabsView reuses the last tab (allDishView), and falls back to the all-dishes tab
        // on first use. It is stored so later refreshes without a tab keep the same selection.
        val targetView = tabsView ?: allDishView ?: binding.allDishTv
        allDishView = targetView

        updateStatusTabs(targetView)

        if (KdsRuntimeState.operateModel == "菜品模式") {
            // A null keyword keeps the previous search. Only a non-null value replaces the stored
            // searchKeyword.
            if (searchKeyWord != null) searchKeyword = filterBySearchKeyWord(searchKeyWord)
            val items = filterItemsByTab(targetView).toMutableList()
            val keyword = getSearchKeyWordOrEmpty()
            binding.searchIv.visibility = if (keyword.isEmpty()) View.GONE else View.VISIBLE
            if (keyword.isNotEmpty()) {
                // Keeps only the items that match the keyword. An empty keyword leaves the tab's
                // items untouched.
                items.removeAll { !matchesKeyword(it, keyword) }
            }
            classifyProducts(items)
            refreshViewsByMode()
            // Returns early so the generic filtering below is not also applied in this mode.
            return
        } else if (KdsRuntimeState.operateModel == "整单模式") {
            if (searchKeyWord != null) searchKeyword = filterBySearchKeyWord(searchKeyWord)
            val items = filterOrdersByTab(targetView).toMutableList()
            val keyword = getSearchKeyWordOrEmpty()
            binding.searchIv.visibility = if (keyword.isEmpty()) View.GONE else View.VISIBLE
            if (keyword.isNotEmpty()) {
                // An order stays if OrderKeywordMatcher accepts it. Product-level matching is
                // delegated back to this screen's matchesKeyword.
                items.removeAll { !OrderKeywordMatcher.matchesKeyword(it, keyword) { product, kw -> matchesKeyword(product, kw) } }
            }
            classifyOrders(items)
            refreshViewsByMode()
            return
        }

        // Reached only when operateModel is neither of the two values checked above. Here the
        // keyword is read directly from the argument, not from the stored searchKeyword.
        val searchKeyWordV2 = filterBySearchKeyWord(searchKeyWord)

        if (!TextUtils.isEmpty(searchKeyWordV2)) {
            when (KdsRuntimeState.operateModel) {
                "整单模式" -> {
                    // With orderShowType 1, everything goes into one list. With 2, orders are
                    // split into store and take-out lists, and an order of neither type appears in
                    // neither. Any other value leaves all lists empty.
                    when (KdsRuntimeState.orderShowType) {
                        1 -> {
                            allOrders.addAll(allOrders2.filter {
                                // Matching ignores case, so "a1" finds an order numbered "A1".
                                it.numberName.contains(searchKeyWordV2, ignoreCase = true)
                            })
                        }
                        2 -> {
                            storeOrders.addAll(allOrders2.filter {
                                it.numberName.contains(searchKeyWordV2, ignoreCase = true) && it.isStoreOrderTypeV2
                            })
                            takeOutOrders.addAll(allOrders2.filter {
                                it.numberName.contains(searchKeyWordV2, ignoreCase = true) && it.isTakeOutOrderTypeV2
                            })
                        }
                    }
                }
            }
        } else {
            // The all-dishes tab is matched by view identity. The other tabs are matched by their
            // layout id.
            when (targetView) {
                binding.allDishTv -> {
                    when (KdsRuntimeState.operateModel) {
                        "整单模式" -> {
                            when (KdsRuntimeState.orderShowType) {
                                1 -> {
                                    allOrders.addAll(allOrders2)
                                }
                                2 -> {
                                    storeOrders.addAll(allOrders2.filter { it.isStoreOrderTypeV2 })
                                    takeOutOrders.addAll(allOrders2.filter { it.isTakeOutOrderTypeV2 })
                                }
                            }
                        }
                    }
                }
                else -> when (targetView.id) {
                    R.id.status_chao_ll -> {
                        // Copied once so every filter in this branch compares against the same
                        // threshold.
                        val time = timeOutWarnTime
                        when (KdsRuntimeState.operateModel) {
                            "整单模式" -> {
                                when (KdsRuntimeState.orderShowType) {
                                    1 -> {
                                        allOrders.addAll(allOrders2.filter { it.isTimeOutWarnV2InFood(time) })
                                    }
                                    2 -> {
                                        storeOrders.addAll(allOrders2.filter { it.isTimeOutWarnV2InFood(time) && it.isStoreOrderTypeV2 })
                                        takeOutOrders.addAll(allOrders2.filter { it.isTimeOutWarnV2InFood(time) && it.isTakeOutOrderTypeV2 })
                                    }
                                }
                            }
                        }
                    }
                    R.id.status_deng_ll -> {
                        when (KdsRuntimeState.operateModel) {
                            "整单模式" -> {
                                when (KdsRuntimeState.orderShowType) {
                                    1 -> {
                                        // An order is listed when at least one of its items
                                        // qualifies, and the whole order is shown, including items
                                        // that do not qualify.
                                        allOrders.addAll(allOrders2.filter { order ->
                                            order.productItems.any { isItemFinished(it) }
                                        })
                                    }
                                    2 -> {
                                        storeOrders.addAll(allOrders2.filter { order ->
                                            order.productItems.any { isItemFinished(it) } && order.isStoreOrderTypeV2
                                        })
                                        takeOutOrders.addAll(allOrders2.filter { order ->
                                            order.productItems.any { isItemFinished(it) } && order.isTakeOutOrderTypeV2
                                        })
                                    }
                                }
                            }
                        }
                    }
                    R.id.status_jia_ll -> {
                        when (KdsRuntimeState.operateModel) {
                            "整单模式" -> {
                                when (KdsRuntimeState.orderShowType) {
                                    1 -> {
                                        allOrders.addAll(allOrders2.filter { order ->
                                            order.productItems.any { it.isChaseProduct }
                                        })
                                    }
                                    2 -> {
                                        storeOrders.addAll(allOrders2.filter { order ->
                                            order.productItems.any { it.isChaseProduct } && order.isStoreOrderTypeV2
                                        })
                                        takeOutOrders.addAll(allOrders2.filter { order ->
                                            order.productItems.any { it.isChaseProduct } && order.isTakeOutOrderTypeV2
                                        })
                                    }
                                }
                            }
                        }
                    }
                    R.id.status_cui_ll -> {
                        when (KdsRuntimeState.operateModel) {
                            "整单模式" -> {
                                when (KdsRuntimeState.orderShowType) {
                                    1 -> {
                                        allOrders.addAll(allOrders2.filter { order ->
                                            order.productItems.any { it.isQuickProduct }
                                        })
                                    }
                                    2 -> {
                                        storeOrders.addAll(allOrders2.filter { order ->
                                            order.productItems.any { it.isQuickProduct } && order.isStoreOrderTypeV2
                                        })
                                        takeOutOrders.addAll(allOrders2.filter { order ->
                                            order.productItems.any { it.isQuickProduct } && order.isTakeOutOrderTypeV2
                                        })
                                    }
                                }
                            }
                        }
                    }
                    R.id.status_qi_ll -> {
                        when (KdsRuntimeState.operateModel) {
                            "整单模式" -> {
                                when (KdsRuntimeState.orderShowType) {
                                    1 -> {
                                        allOrders.addAll(allOrders2.filter { order ->
                                            order.productItems.any { it.state == 6 }
                                        })
                                    }
                                    2 -> {
                                        storeOrders.addAll(allOrders2.filter { order ->
                                            order.productItems.any { it.state == 6 } && order.isStoreOrderTypeV2
                                        })
                                        takeOutOrders.addAll(allOrders2.filter { order ->
                                            order.productItems.any { it.state == 6 } && order.isTakeOutOrderTypeV2
                                        })
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Runs even when nothing matched, so the views show the emptied lists.
        refreshViewsByMode()
    }

}
