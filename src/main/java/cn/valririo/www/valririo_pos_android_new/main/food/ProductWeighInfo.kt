package cn.valririo.www.valririo_pos_android_new.main.food

import cn.valririo.www.vo.SdkProduct

/** Cached weighing facts of a product (weighed or not, its unit name). */
class ProductWeighInfo(product: SdkProduct? = null) {
    val isWeighting: Boolean = product?.isWeighting == true
    val trimmedUnitName: String = product?.baseUnitName?.trim().orEmpty()

    fun isWeighing(): Boolean = isWeighting
}
