/*
 * A function object: calling it with a quick-cash product inserts that product through
 * SdkQuickCashProductDao.
 */
package cn.valririo.www.util

import cn.valririo.www.vo.SdkQuickCashProduct
import kitchen.SdkQuickCashProductDao

object QuickCashProductRestorer : (SdkQuickCashProduct) -> (Unit) {
    override fun invoke(product: SdkQuickCashProduct) {
        SdkQuickCashProductDao.insert(product)
    }
}
