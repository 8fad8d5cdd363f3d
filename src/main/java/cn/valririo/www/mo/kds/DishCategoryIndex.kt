package cn.valririo.www.mo.kds

/** One category column of the dish board; categoryUid -9999 is the catch-all column. */
class DishCategoryIndex(val categoryUid: Long, val categoryName: String?, var showProductColumns: Int = 1)
