/*
 * Builds the new-design main sale screen: a top bar drawn in one of ten styles picked by
 * `barStyle`, and a category grid whose clicks pick what products to load. `onCreate` clones the
 * root constraints into `constraintSet` and lets `updateBarLayout` and `initCategoryGrid` change
 * them. It then applies them once at the end, so those two calls must come between the clone and
 * the apply. One `barMenuAdapter` is shared by two RecyclerViews, and `updateBarLayout` attaches
 * it to the mini or the big bar depending on the style. Back presses go through a simulated click
 * on grid position 0.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.new_design

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.valririo.www.valririo_pos_android_new.activity.theme.BarMenuAdapter
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R
import cn.valririo.www.valririo_pos_android_new.view.LinearItemDecoration
import cn.valririo.www.util.StringUtil2
import cn.valririo.www.util.ListUtil
import cn.valririo.www.vo.SdkCategoryOption

import adapter.SubCategoryAdapter

import config.AppConfig
import config.CategoryConfig

import app.sale.adapter.SpecialCategories

import ui.ViewIds

import logging.Logger

import res.ResUtils

class MainActivityNew : BaseMainActivity() {
    /**
     * Divider drawn between menu items in the big bar; style 4 uses `menuDv` and style 7 uses
     * `menuDvDark`.
     */
    private lateinit var menuDv: Drawable
    private lateinit var menuDvDark: Drawable
    /**
     * One adapter instance is moved between `menu_rv_mini` and `menu_rv`; the RecyclerView not in
     * use has its adapter set to null.
     */
    private lateinit var barMenuAdapter: BarMenuAdapter
    private lateinit var categoryAdapter: SubCategoryAdapter
    /**
     * A new list copied from `CategoryConfig.mainMenuIds`, and both adapters get this same list
     * object.
     */
    private val menuIds: ArrayList<Int> = ArrayList(CategoryConfig.mainMenuIds)
    /**
     * Styles 0–3 use the mini bar with content at the parent top, 4–9 use the big bar with content
     * below it, and styles above 6 use the gray bar. Nothing in this class changes the initial 7.
     */
    private var barStyle = 7
    /**
     * Holds pending constraint edits between the clone and `applyTo` in `onCreate`.
     */
    private val constraintSet = ConstraintSet()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        isNewDesign = true

        setContentView(R.layout.fragment_main_sell_cross)

        // `getDrawable` returns a nullable value, so a missing drawable fails here at startup
        // rather than later inside `updateBarLayout`.
        menuDv = ResourcesCompat.getDrawable(resources, R.drawable.main_menu_dv, null)!!
        menuDvDark = ResourcesCompat.getDrawable(resources, R.drawable.main_menu_dv_dark, null)!!

        categoryAdapter = SubCategoryAdapter(this, menuIds)

        // The clone must come before `initCategoryGrid`, which adds `connect` calls to this set.
        // Edits made after the `applyTo` below would not show until the set is applied again.
        constraintSet.clone(findViewById<ConstraintLayout>(ViewIds.root_cl))

        findViewById<RecyclerView>(ViewIds.menu_rv_mini).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        // The colour, size and bar types start at 0 and are set again by `updateBarLayout` for the
        // actual style.
        barMenuAdapter = BarMenuAdapter(this, menuIds, 0, 0, 0, ::handleMenu)
        findViewById<RecyclerView>(ViewIds.menu_rv_mini).adapter = barMenuAdapter
        findViewById<RecyclerView>(ViewIds.menu_rv).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)

        // Needs `barMenuAdapter` and both drawables to be set first; reading an unset `lateinit`
        // property throws.
        updateBarLayout()
        initCategoryGrid()

        constraintSet.applyTo(findViewById<ConstraintLayout>(ViewIds.root_cl))
    }

    private fun initCategoryGrid() {
        // With the default style 7 the else branch runs, so `content_ll` hangs from the bottom of
        // `main_bar_bg_ll`.
        if (barStyle < 4) {
            constraintSet
                .connect(R.id.content_ll, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
        } else {
            constraintSet
                .connect(R.id.content_ll, ConstraintSet.TOP, R.id.main_bar_bg_ll, ConstraintSet.BOTTOM)
        }

        // The grid is filled before the listener is attached; each click is routed to
        // `onCategoryItemClick`.
        initCategories()
        findViewById<GridView>(ViewIds.ctg_gv).onItemClickListener = AdapterView.OnItemClickListener { parent, view,
                                                                                                       position, id ->
            onCategoryItemClick(parent, view, position, id)
        }
    }

    /**
     * Looks up the clicked position in `AppConfig.categoryOptions` and acts on the option's
     * `sdkCategory.uid`. The values -998, -997 and -996 each have their own branch, and every
     * other uid goes to the general branch. An empty list or a position past the end only clears
     * the current category.
     */
    private fun onCategoryItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        if (AppConfig.categoryOptions.isEmpty() || position >= AppConfig.categoryOptions.size) {
            setCurrentCategory(null)
            return
        }

        val option = AppConfig.categoryOptions[position]

        // `===` compares references, so only the shared action instance matches, not an equal
        // copy.
        if (option === SpecialCategories.actionOption) {
            setCurrentCategory(null)
            onSpecialCategoryClick()
            return
        }
        if (option == null || option.sdkCategory == null) {
            setCurrentCategory(null)
            return
        }
        val uid = option.sdkCategory.uid
        // Marks the grid cell and hides the sub-category row. If the panel is open, it is
        // collapsed and the product load is posted to run later. After either path, the current
        // category is set to the option at index 0, not to the clicked one.
        if (uid == -998L) {
            getCategoryGridAdapter().setSelectedPosition(position)
            findViewById<LinearLayout>(ViewIds.sub_ctg_ll).visibility = View.GONE
            if (isPanelExpanded()) {
                // The posted block runs after this click handler, and so after the
                // `setPanelExpanded(false)` call below it.
                findViewById<GridView>(ViewIds.ctg_gv).post {
                    selectDefaultCategory()
                }
                setPanelExpanded(false)
            } else {
                loadProducts(-998)
            }

            setCurrentCategory(AppConfig.categoryOptions[0])
        } else if (uid == -997L) {
            // Here the current category is the clicked option itself.
            openCategoryAt(position)
            setCurrentCategory(option)
        } else if (uid == -996L) {
            // Same pattern as the -998 branch, but it loads this option's products and keeps the
            // clicked option as current.
            getCategoryGridAdapter().setSelectedPosition(position)
            findViewById<LinearLayout>(ViewIds.sub_ctg_ll).visibility = View.GONE
            if (isPanelExpanded()) {
                findViewById<GridView>(ViewIds.ctg_gv).post {
                    openSubCategory(option)
                }
                setPanelExpanded(false)
            } else {
                loadOptionProducts(option)
            }
            setCurrentCategory(option)
        } else if (AppConfig.categoryOptions[position] !== SpecialCategories.blankOption) {
            // `!!` needs an entry in `childCategoryMap` for every uid that reaches this point. An
            // entry with an empty list skips the popup but still selects the position.
            val childCategoryList = AppConfig.childCategoryMap[uid]!!
            if (ListUtil.isNotEmpty(childCategoryList)) {
                Logger.i("showSubcategoryPop")
                // 显示子分类pop
                val category = AppConfig.categoryOptions[position]
                showSubcategoryPop(category, childCategoryList)
            }
            // Runs whether or not the sub-category popup was shown.
            selectCategoryAt(position)
        }
    }

    /**
     * Wrapper used by the posted block in the -998 branch.
     */
    private fun selectDefaultCategory() {
        loadProducts(-998)
    }

    /**
     * Wrapper used by the posted block in the -996 branch.
     */
    private fun openSubCategory(option: SdkCategoryOption) {
        loadOptionProducts(option)
    }

    override fun consumeBackPress(): Boolean {
        // Passes null as the view, 0 as the position and 0 as the id, so the click follows
        // `onCategoryItemClick` for position 0. The base class still decides the return value.
        findViewById<GridView>(ViewIds.ctg_gv).performItemClick(null, 0, 0)

        return super.consumeBackPress()
    }

    /**
     * Sets the bar for `barStyle`. Styles 0–3 style the mini bar: 0 and 1 use a `mainColor`
     * background, 2 and 3 use `grayNull`. Styles 0 and 2 show a logo and hide `menu_ll`, while 1
     * and 3 hide the logo and show a tinted menu button. Styles 4–9 style the big bar in two
     * groups of three: 4–6 use `mainColor` and 7–9 use `grayNull`. Within each group the heights
     * are 60, 60 and 72 dp and the adapter size types are 0, 1 and 2. A style outside 0–9 skips
     * the `when` and only the shared code below runs.
     */
    override fun updateBarLayout() {
        when (barStyle) {
            0 -> {
                findViewById<RelativeLayout>(ViewIds.main_bar_rl_mini).setBackgroundColor(
                    ResUtils.getAttrColor(
                        this,
                        R.attr.mainColor
                    )
                )
                findViewById<LinearLayout>(ViewIds.menu_ll).visibility = View.GONE
                findViewById<ImageView>(ViewIds.logo_iv_mini).setImageResource(R.drawable.ic_logo_w)
                findViewById<ImageView>(ViewIds.logo_iv_mini).visibility = View.VISIBLE

                // Colour type 0 goes with `mainColor` backgrounds and 1 with `grayNull`. Bar type
                // 0 goes with the mini bar and 1 with the big bar.
                barMenuAdapter.setColorType(0)
                barMenuAdapter.setSizeType(0)
                barMenuAdapter.setBarType(0)
            }

            1 -> {
                findViewById<RelativeLayout>(ViewIds.main_bar_rl_mini).setBackgroundColor(
                    ResUtils.getAttrColor(
                        this,
                        R.attr.mainColor
                    )
                )
                findViewById<ImageView>(ViewIds.logo_iv_mini).visibility = View.GONE
                StringUtil2.setTint(findViewById(ViewIds.menu_ib), ResUtils.getColor(R.color.white))
                findViewById<View>(ViewIds.menu_dv).setBackgroundColor(ResUtils.getColor(R.color.dividerWhite))
                findViewById<LinearLayout>(ViewIds.menu_ll).visibility = View.VISIBLE

                barMenuAdapter.setColorType(0)
                barMenuAdapter.setSizeType(0)
                barMenuAdapter.setBarType(0)
            }

            2 -> {
                findViewById<RelativeLayout>(ViewIds.main_bar_rl_mini).setBackgroundColor(
                    ResUtils.getAttrColor(
                        this,
                        R.attr.grayNull
                    )
                )
                findViewById<LinearLayout>(ViewIds.menu_ll).visibility = View.GONE
                findViewById<ImageView>(ViewIds.logo_iv_mini).setImageResource(R.drawable.ic_cn1)
                findViewById<ImageView>(ViewIds.logo_iv_mini).visibility = View.VISIBLE

                barMenuAdapter.setColorType(1)
                barMenuAdapter.setSizeType(0)
                barMenuAdapter.setBarType(0)
            }

            3 -> {
                findViewById<RelativeLayout>(ViewIds.main_bar_rl_mini).setBackgroundColor(
                    ResUtils.getAttrColor(
                        this,
                        R.attr.grayNull
                    )
                )
                findViewById<ImageView>(ViewIds.logo_iv_mini).visibility = View.GONE
                StringUtil2.setTint(findViewById(ViewIds.menu_ib), ResUtils.getColor(R.color.main_bar_tv_black))
                findViewById<View>(ViewIds.menu_dv).setBackgroundColor(ResUtils.getColor(R.color.listDivider))
                findViewById<LinearLayout>(ViewIds.menu_ll).visibility = View.VISIBLE

                barMenuAdapter.setColorType(1)
                barMenuAdapter.setSizeType(0)
                barMenuAdapter.setBarType(0)
            }

            4 -> {
                findViewById<LinearLayout>(ViewIds.main_bar_ll_big).setBackgroundColor(
                    ResUtils.getAttrColor(
                        this,
                        R.attr.mainColor
                    )
                )
                // `dp2px` turns 60 dp into pixels for the screen density. The height is written
                // straight into the bar's existing layout params.
                findViewById<LinearLayout>(ViewIds.main_bar_ll_big).layoutParams.height = ResUtils.dp2px(60)
                findViewById<ImageView>(ViewIds.logo_iv).setImageResource(R.drawable.ic_logo_w)

                barMenuAdapter.setColorType(0)
                barMenuAdapter.setSizeType(0)
                barMenuAdapter.setBarType(1)
            }

            5 -> {
                findViewById<LinearLayout>(ViewIds.main_bar_ll_big).setBackgroundColor(
                    ResUtils.getAttrColor(
                        this,
                        R.attr.mainColor
                    )
                )
                findViewById<LinearLayout>(ViewIds.main_bar_ll_big).layoutParams.height = ResUtils.dp2px(60)
                findViewById<ImageView>(ViewIds.logo_iv).setImageResource(R.drawable.ic_logo_w)

                barMenuAdapter.setColorType(0)
                barMenuAdapter.setSizeType(1)
                barMenuAdapter.setBarType(1)
            }

            6 -> {
                findViewById<LinearLayout>(ViewIds.main_bar_ll_big).setBackgroundColor(
                    ResUtils.getAttrColor(
                        this,
                        R.attr.mainColor
                    )
                )
                findViewById<LinearLayout>(ViewIds.main_bar_ll_big).layoutParams.height = ResUtils.dp2px(72)
                findViewById<ImageView>(ViewIds.logo_iv).setImageResource(R.drawable.ic_logo_w)

                barMenuAdapter.setColorType(0)
                barMenuAdapter.setSizeType(2)
                barMenuAdapter.setBarType(1)
            }

            7 -> {
                findViewById<LinearLayout>(ViewIds.main_bar_ll_big).setBackgroundColor(
                    ResUtils.getAttrColor(
                        this,
                        R.attr.grayNull
                    )
                )
                findViewById<LinearLayout>(ViewIds.main_bar_ll_big).layoutParams.height = ResUtils.dp2px(60)
                findViewById<ImageView>(ViewIds.logo_iv).setImageResource(R.drawable.ic_cn1)

                barMenuAdapter.setColorType(1)
                barMenuAdapter.setSizeType(0)
                barMenuAdapter.setBarType(1)
            }

            8 -> {
                findViewById<LinearLayout>(ViewIds.main_bar_ll_big).setBackgroundColor(
                    ResUtils.getAttrColor(
                        this,
                        R.attr.grayNull
                    )
                )
                findViewById<LinearLayout>(ViewIds.main_bar_ll_big).layoutParams.height = ResUtils.dp2px(60)
                findViewById<ImageView>(ViewIds.logo_iv).setImageResource(R.drawable.ic_cn1)

                barMenuAdapter.setColorType(1)
                barMenuAdapter.setSizeType(1)
                barMenuAdapter.setBarType(1)
            }

            9 -> {
                findViewById<LinearLayout>(ViewIds.main_bar_ll_big).setBackgroundColor(
                    ResUtils.getAttrColor(
                        this,
                        R.attr.grayNull
                    )
                )
                findViewById<LinearLayout>(ViewIds.main_bar_ll_big).layoutParams.height = ResUtils.dp2px(72)
                findViewById<ImageView>(ViewIds.logo_iv).setImageResource(R.drawable.ic_cn1)

                barMenuAdapter.setColorType(1)
                barMenuAdapter.setSizeType(2)
                barMenuAdapter.setBarType(1)
            }
        }

        // True only for styles 7, 8 and 9.
        setGrayBarStyle(barStyle > 6)
        if (barStyle < 4) {
            // The adapter is taken off the unused RecyclerView before it is attached to the one in
            // use, so only one of them shows the menu.
            findViewById<RecyclerView>(ViewIds.menu_rv).adapter = null
            findViewById<RecyclerView>(ViewIds.menu_rv_mini).adapter = barMenuAdapter
            findViewById<LinearLayout>(ViewIds.main_bar_ll_big).visibility = View.GONE
            findViewById<RelativeLayout>(ViewIds.main_bar_rl_mini).visibility =
                View.VISIBLE
        } else {
            findViewById<RecyclerView>(ViewIds.menu_rv_mini).adapter = null
            findViewById<RecyclerView>(ViewIds.menu_rv).adapter = barMenuAdapter
            findViewById<RelativeLayout>(ViewIds.main_bar_rl_mini).visibility = View.GONE
            findViewById<LinearLayout>(ViewIds.main_bar_ll_big).visibility = View.VISIBLE
            val recyclerView = findViewById<RecyclerView>(ViewIds.menu_rv)
            // Clears old dividers so repeated calls don't stack them. Styles 5, 6, 8 and 9 end
            // with no divider.
            while (recyclerView.itemDecorationCount > 0) {
                recyclerView.removeItemDecorationAt(0)
            }
            if (barStyle == 4) {
                findViewById<RecyclerView>(ViewIds.menu_rv).addItemDecoration(
                    LinearItemDecoration(this, LinearLayout.HORIZONTAL, menuDv)
                )
            } else if (barStyle == 7) {
                findViewById<RecyclerView>(ViewIds.menu_rv).addItemDecoration(
                    LinearItemDecoration(this, LinearLayout.HORIZONTAL, menuDvDark)
                )
            }
        }
        // Styles 0–3 leave this divider colour as it was.
        if (barStyle in 4..6) {
            findViewById<View>(ViewIds.logo_icon_dv).setBackgroundColor(
                ResUtils.getColor(R.color.main_bar_dv_light)
            )
        } else if (barStyle in 7..9) {
            findViewById<View>(ViewIds.logo_icon_dv).setBackgroundColor(
                ResUtils.getColor(R.color.main_bar_dv_dark)
            )
        }
    }
}
