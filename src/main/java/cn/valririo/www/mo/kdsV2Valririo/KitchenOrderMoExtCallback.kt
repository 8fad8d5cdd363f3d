package cn.valririo.www.mo.kdsV2Valririo

/**
 * 本地的 KitchenOrderMoExt 变更后调用，由局域网主机 / 分机转发给对端。
 */
fun interface KitchenOrderMoExtCallback {
    fun onChanged(list: List<KitchenOrderMoExt>)
}
