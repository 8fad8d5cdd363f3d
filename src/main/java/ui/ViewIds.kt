/*
 * Republishes thirteen view ids from the generated R class under their own names. These are plain
 * object properties without @JvmStatic, so Java code reads them through ViewIds.INSTANCE getters.
 */
package ui

import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R

/** Ids of the views of the new-design sell screen. */
object ViewIds {
    val root_cl = R.id.root_cl
    val menu_rv_mini = R.id.menu_rv_mini
    val menu_rv = R.id.menu_rv
    val ctg_gv = R.id.ctg_gv
    val sub_ctg_ll = R.id.sub_ctg_ll
    val main_bar_rl_mini = R.id.main_bar_rl_mini
    val menu_ll = R.id.menu_ll
    val logo_iv_mini = R.id.logo_iv_mini
    val menu_ib = R.id.menu_ib
    val menu_dv = R.id.menu_dv
    val main_bar_ll_big = R.id.main_bar_ll_big
    val logo_iv = R.id.logo_iv
    val logo_icon_dv = R.id.logo_icon_dv
}
