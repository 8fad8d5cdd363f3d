/*
 * Callable as a function; each call inserts the given Rps through RpsDao.
 */
package cn.valririo.www.util

import cn.valririo.www.mo.Rps
import kitchen.RpsDao

object RpsRestorer : (Rps) -> (Unit) {
    override fun invoke(rps: Rps) {
        RpsDao.insert(rps)
    }
}
