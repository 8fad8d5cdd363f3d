package app.kds.kitchen

import cn.valririo.www.hostclient.objects.DishesStatus
import cn.valririo.www.hostclient.objects.OrderBatch
import cn.valririo.www.hostclient.objects.PendingOrder
import cn.valririo.www.hostclient.objects.PendingOrderItem
import cn.valririo.www.mo.kdsV2Valririo.DateUtils
import cn.valririo.www.mo.kdsV2Valririo.KitchenOrderMo
import cn.valririo.www.mo.kdsV2Valririo.KitchenProductItem
import cn.valririo.www.mo.kdsV2Valririo.KitchenProductSplitExt
import cn.valririo.www.vo.SdkProductAttribute
import cn.valririo.www.vo.web_order.Item
import cn.valririo.www.vo.web_order.ProductOrderAndItems
import java.math.BigDecimal

object KitchenOrderSync {
    private data class WeightProductMeta(
        val isWeightBarcode: Boolean,
        val isWeightProduct: Boolean,
        val shouldUseMeasure: Boolean
    )

    internal data class SplitPartFinishKey(
        val sourceUid: Long,
        val state: Int
    )

    @JvmStatic
    internal fun insertOrUpdateOrder(
        pendingOrder: PendingOrder,
        maps: KitchenOrderMappings
    ) {
        /**
         * The order row is synced first so that item rows can take its uid, table and number.
         * Removals run after the upsert.
         */
        val (kitchenOrderMo, hasChanges) = syncOrderEntity(pendingOrder, maps)
        logOrderChanges(pendingOrder, kitchenOrderMo, hasChanges)

        upsertKitchenItems(pendingOrder, kitchenOrderMo, maps)
        syncRemovals(pendingOrder, maps)
    }

    private fun upsertKitchenItems(
        pendingOrder: PendingOrder,
        kitchenOrderMo: KitchenOrderMo,
        maps: KitchenOrderMappings
    ) {
        // Negative finished counts are stored as 0.
        val partFinishQtyMap = queryPartFinishQtyMap(kitchenOrderMo.uid)
        // This loads every split part-finish row, not only this order's. The key is source uid
        // plus state, so splits of the same source in the same state share one finished count.
        val splitPartFinishQtyMap = querySplitPartFinishQtyMap()
        val weightMetaMap = buildWeightProductMetaMap(pendingOrder.items, "堂食")
        val wakeUpTimeMap = maps.wakeUpTimeMap
        val wakeUpUids = maps.wakeUpUids
        val wakeUpSourceUids = maps.wakeUpSourceUids
        var orderBatch: OrderBatch? = null

        for (pendingOrderItem in pendingOrder.items) {
            // The batch is looked up again for every item. If the batch uid is missing from the
            // map, the result is null and the item is not marked as a chase product.
            orderBatch = maps.orderBatchMap[pendingOrderItem.batchUid]

            // This local function captures the current item and its batch. With a null split it
            // builds one row for the whole item; otherwise it builds one row per split, with uid
            // and uniqueUid taken from splitUid so that each split is its own row. sortSourceUid
            // keeps the source item uid, which groups the splits under their item.
            fun buildProductItem(split: KitchenProductSplitExt?, state: Int, qty: BigDecimal): KitchenProductItem {
                val item = KitchenProductItem()
                item.uniqueUid = if (split != null) split.splitUid else pendingOrderItem.uid
                item.orderUniqueUid = kitchenOrderMo.uid
                item.uid = if (split != null) split.splitUid else pendingOrderItem.uid
                item.sortSourceUid = if (split != null) split.sourceUid else pendingOrderItem.uid
                item.productUid = pendingOrderItem.productUid
                item.orderUid = kitchenOrderMo.uid
                item.tableUid = kitchenOrderMo.tableUid
                item.name = pendingOrderItem.productName
                item.price = pendingOrderItem.sellPrice
                item.qty = qty
                item.datetime = kitchenOrderMo.datetime
                item.remarks = mergeRemarks(pendingOrder.remark, pendingOrderItem.remark)
                item.isDine = 1
                item.sdkProductAttributes = sdkProductAttributesOf(pendingOrderItem.productAttributes)
                item.numberName = kitchenOrderMo.numberName
                item.v2_state = state
                item.partFinishQty = if (split == null) {
                    clampFinishQty(partFinishQtyMap[pendingOrderItem.uid] ?: 0, qty)
                } else {
                    lookupPartFinishQty(splitPartFinishQtyMap, split.sourceUid, state, qty)
                }

                // Items of a follow-up batch show the batch's creation time
                val batch = orderBatch
                if (batch != null && !batch.isInitialOrder) {
                    item.isChaseProduct = true
                    val createdDateTime = batch.createdDateTime
                    if (!createdDateTime.isNullOrEmpty()) {
                        item.datetime = createdDateTime
                    }
                }
                item.isQuickProduct = pendingOrderItem.dishesStatus == DishesStatus.UrgentProduction
                if (pendingOrderItem.dishesStatus == DishesStatus.DelayedProduction) {
                    item.state = 5
                } else {
                    // The wake-up time comes from the map first, then the split's time, and
                    // otherwise is empty. Delayed items skip this and get a time only when woken.
                    item.restaurantKdsWakeUpTime = wakeUpTimeMap[item.uid] ?: split?.dateTime ?: ""
                }
                // Only DelayedProduction counts as wake-up, so a state 5 set above becomes state 6
                // when the split uid or the source uid has been woken. Waking a source wakes all
                // of its splits.
                if (isWakeUpDishesStatus(pendingOrderItem.dishesStatus)) {
                    val splitUid = if (split != null) split.splitUid else pendingOrderItem.uid
                    val sourceUid = if (split != null) split.sourceUid else pendingOrderItem.uid
                    if (splitUid in wakeUpUids || sourceUid in wakeUpSourceUids) {
                        item.state = 6
                        item.markRestaurantKdsWakeUpTimeIfEmpty(wakeUpTimeMap[splitUid] ?: DateUtils.getCurrentDateStr())
                    }
                }
                applyWeightMeta(item, qty, weightMetaMap) { pendingOrderItem.baseUnitName }
                return item
            }

            // Once the status entry carries splits, the item is stored as one row per split. Qty
            // and state then come from each split, not from the item.
            val existItem = maps.statusMap[pendingOrderItem.uid]?.extra
            val splits = existItem?.splits.orEmpty()
            if (splits.isEmpty()) {
                buildProductItem(null, pendingOrderItem.status, pendingOrderItem.qty).insertOrReplace()
                continue
            }
            // Splits are written oldest first, with ties broken by split uid; a null dateTime
            // sorts as an empty string, so it goes first. Times compare as strings, so this is
            // chronological only while they share one fixed-width format.
            splits
                .sortedWith(
                    //按时间升序、再按uid升序
                    compareBy<KitchenProductSplitExt> { it.dateTime ?: "" }
                        .thenBy { it.splitUid }
                )
                .forEach { split ->
                    buildProductItem(split, split.state, split.qty).insertOrReplace()
                }
        }
    }

    fun isWakeUpDishesStatus(dishesStatus: DishesStatus?): Boolean {
        return dishesStatus == DishesStatus.DelayedProduction
    }

    @JvmStatic
    internal fun insertOrUpdateTakeoutOrder(
        takeoutOrder: ProductOrderAndItems,
        maps: KitchenOrderMappings
    ) {
        val (kitchenOrderMo, hasChanges) = syncTakeoutOrderEntity(takeoutOrder, maps.takeoutStatusMap)
        logTakeoutOrderChanges(takeoutOrder, kitchenOrderMo, hasChanges)

        upsertTakeoutItems(
            takeoutOrder = takeoutOrder,
            kitchenOrderMo = kitchenOrderMo,
            statusMap = maps.takeoutStatusMap,
            partFinishQtyMap = maps.takeoutPartFinishQtyMap,
            splitPartFinishQtyMap = maps.takeoutSplitPartFinishQtyMap
        )
        // Whole removed items are deleted first, then stale split rows of the items that remain.
        syncTakeoutRemovals(takeoutOrder, maps.takeoutStatusMap)
        syncTakeoutSplitRemovals(takeoutOrder, maps.takeoutStatusMap)
    }

    private fun syncTakeoutOrderEntity(
        takeoutOrder: ProductOrderAndItems,
        statusMap: HashMap<Long, Item>
    ): Pair<KitchenOrderMo?, Boolean> {
        var kitchenOrderMo = takeoutOrder.uid.queryKitchenOrderByUid()
        val isNew = kitchenOrderMo == null || kitchenOrderMo.uid == 0L
        // The check short-circuits on a new order, so the !! is reached only when a stored row
        // with a non-zero uid exists.
        val hasChanges = isNew || hasTakeoutChanges(takeoutOrder, kitchenOrderMo!!, statusMap)

        // If nothing changed, the stored order row is kept as it is. Items are still upserted and
        // removals still run.
        if (hasChanges) {
            kitchenOrderMo = fillKitchenOrderByTakeoutOrder(takeoutOrder)
            kitchenOrderMo.insertOrReplaceUid()
        }

        return kitchenOrderMo to hasChanges
    }

    private fun logTakeoutOrderChanges(
        takeoutOrder: ProductOrderAndItems,
        kitchenOrderMo: KitchenOrderMo?,
        hasChanges: Boolean
    ) {
        ApiLog("外卖订单变化: ${takeoutOrder.id}).").logCommon()
        ApiLog(
            "外卖订单orderState: ${takeoutOrder.orderState}, payFlag: ${takeoutOrder.payFlag}, " +
            "reckonState: ${takeoutOrder.reckonState}, accountState: ${takeoutOrder.accountState}"
        ).logCommon()
        ApiLog("外卖订单state: ${kitchenOrderMo?.state}, payFlag: ${kitchenOrderMo?.payFlag}").logCommon()

        if (hasChanges) {
            ApiLog("改变外卖订单(${kitchenOrderMo?.uid}).").logCommon()
            ApiLog("插入或修改外卖订单(${kitchenOrderMo?.uid}).").logCommon()
            ApiLog("外卖订单倍数：${takeoutOrder.multiple}").logCommon()
        }
    }

    private fun upsertTakeoutItems(
        takeoutOrder: ProductOrderAndItems,
        kitchenOrderMo: KitchenOrderMo?,
        statusMap: HashMap<Long, Item>,
        partFinishQtyMap: HashMap<Long, Int>,
        splitPartFinishQtyMap: HashMap<SplitPartFinishKey, Int>
    ) {
        // One creation-time string is shared by every item of the takeout order.
        val dateTime = DateUtils.date2Str(takeoutOrder.createDateTime)
        val weightMetaMap = buildWeightProductMetaMap(
            orderItems = takeoutOrder.items,
            productLabel = "外卖"
        ) { item ->
            takeoutProductUid(item)
        }
        for (takeoutOrderItem in takeoutOrder.items) {
            fun buildProductItem(split: KitchenProductSplitExt?, state: Int, qty: BigDecimal): KitchenProductItem {
                val item = KitchenProductItem()
                // Takeout item ids double as uid and uniqueUid when the item is not split. Takeout
                // rows always get table 0 and isDine 0.
                item.uniqueUid = if (split != null) split.splitUid else takeoutOrderItem.id.toLong()
                item.orderUniqueUid = takeoutOrder.id.toLong()
                item.uid = if (split != null) split.splitUid else takeoutOrderItem.id.toLong()
                item.sortSourceUid = if (split != null) split.sourceUid else takeoutOrderItem.id.toLong()
                item.numberName = takeoutOrder.daySeq
                item.productUid = takeoutOrderItem.productUid.toLong()
                item.orderUid = takeoutOrder.id.toLong()
                item.tableUid = 0L
                item.name = takeoutOrderItem.productName
                item.price = takeoutOrderItem.productPrice
                item.qty = qty
                item.datetime = dateTime
                item.isDine = 0
                item.reservationTime = takeoutOrder.reservationTimeStr
                item.webOrderNo = takeoutOrder.webOrderNo
                item.orderSource = takeoutOrder.orderSource
                item.v2_state = state
                item.sdkProductAttributes = itemAttributesOf(takeoutOrderItem.attributes)
                item.partFinishQty = if (split == null) {
                    clampFinishQty(partFinishQtyMap[takeoutOrderItem.id] ?: 0, qty)
                } else {
                    lookupPartFinishQty(splitPartFinishQtyMap, split.sourceUid, state, qty)
                }
                item.remarks = mergeRemarks(takeoutOrder.comment, takeoutOrderItem.comment)
                applyWeightMeta(item, qty, weightMetaMap) { takeoutOrderItem.unit }
                return item
            }

            val existItem = statusMap[takeoutOrderItem.id.toLong()]?.extra
            val splits = existItem?.splits.orEmpty()
            if (splits.isEmpty()) {
                buildProductItem(null, takeoutOrderItem.state, takeoutOrderItem.qty).insertOrReplace()
                continue
            }
            splits
                .sortedWith(
                    //按时间升序、再按uid升序
                    compareBy<KitchenProductSplitExt> { it.dateTime ?: "" }
                        .thenBy { it.splitUid }
                )
                .forEach { split ->
                    buildProductItem(split, split.state, split.qty).insertOrReplace()
                }
        }
    }

    private fun applyWeightMeta(
        item: KitchenProductItem,
        qty: BigDecimal,
        weightMetaMap: HashMap<Long, WeightProductMeta>,
        unitName: () -> String?
    ) {
        val weightMeta = weightMetaMap[item.productUid]
        // Precedence is measure, then weight barcode, then plain weight product. With no meta
        // entry the item's measure and warning fields stay untouched.
        if (weightMeta?.shouldUseMeasure == true) {
            item.measureQty = qty
            item.isMeasure = true
            item.isWarningStatus = false
        } else if (weightMeta?.isWeightBarcode == true) {
            item.measureQty = BigDecimal.ZERO
            item.isMeasure = false
            item.isWarningStatus = true
        } else if (weightMeta?.isWeightProduct == true) {
            item.measureQty = qty
            item.isMeasure = false
            item.isWarningStatus = true
        }
    }

    private fun syncTakeoutRemovals(
        takeoutOrder: ProductOrderAndItems,
        statusMap: HashMap<Long, Item>
    ) {
        val orderItemsMap = takeoutOrder.items.associateBy { it.id }
        // These are status entries whose item is no longer in the order. All rows with that uid
        // are deleted.
        val keysToRemove = statusMap.keys.filter { it !in orderItemsMap }
        for (key in keysToRemove) {
            ApiLog("订单${takeoutOrder.id}删除了外卖款(${statusMap[key]?.productName},$key)").logCommon()
            kitchenProductItemDao
                .queryBuilder()
                .where(KitchenProductItemDao.Properties.Uid.eq(key))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities()
        }
    }

    private fun syncTakeoutSplitRemovals(
        takeoutOrder: ProductOrderAndItems,
        statusMap: HashMap<Long, Item>
    ) {
        for (orderItem in takeoutOrder.items) {
            val item = statusMap[orderItem.id.toLong()]?.extra ?: continue
            val splits = item.splits.orEmpty()
            if (splits.isEmpty()) {
                continue
            }

            val validSplitUids = splits.map { it.splitUid }.toSet()
            val splitItems = kitchenProductItemDao
                .queryBuilder()
                .where(
                    KitchenProductItemDao.Properties
                        .ProductUid
                        .eq(orderItem.productUid.toLong()),
                    KitchenProductItemDao.Properties
                        .OrderUid
                        .eq(takeoutOrder.id.toLong())
                )
                .list()

            // Any row for this product and order whose uniqueUid is not a current split uid gets
            // deleted. That includes the earlier whole-item row, whose uniqueUid is the item id.
            splitItems.forEach { splitItem ->
                if (splitItem.uniqueUid !in validSplitUids) {
                    ApiLog("订单${takeoutOrder.id}删除了外卖款拆分项(${orderItem.productName},${splitItem.uniqueUid})").logCommon()
                    splitItem.delete()
                }
            }
        }
    }

    private fun buildWeightProductMetaMap(
        orderItems: List<Item>,
        productLabel: String,
        getProductUid: (Item) -> Long
    ): HashMap<Long, WeightProductMeta> {
        // Uids of 0 or less are not queried. Such items still get a meta entry, with the weight
        // flags left false.
        val productUidList = orderItems
            .map { getProductUid(it) }
            .filter { it > 0 }
            .distinct()

        // Product uids are queried in chunks of 500 to keep each IN clause under SQLite's
        // bound-variable limit.
        val productMap = productUidList
            .chunked(500)
            .flatMap { chunk ->
                productDao
                    .queryBuilder()
                    .where(ProductDao.Properties.Uid.`in`(chunk))
                    .list()
            }
            .associateBy { it.uid }

        val weightMetaMap = HashMap<Long, WeightProductMeta>()
        // Items that share a product uid overwrite each other's entry, so the last item wins.
        orderItems.forEach { item ->
            val productUid = getProductUid(item)
            // Weight-barcode items are always treated as weight products without measuring,
            // whatever the product record says.
            weightMetaMap[productUid] = if (item.isWeightBarcodeProduct) {
                WeightProductMeta(
                    isWeightBarcode = true,
                    isWeightProduct = true,
                    shouldUseMeasure = false
                )
            } else {
                val product = productMap[productUid]
                val isWeight = product?.isWeight == true
                // Measuring needs three things: the global switch, the product's PLU-measure flag,
                // and the product being a weight product.
                val useMeasure = SyncTempData.measureEnable && product?.usePluMeasure == true
                WeightProductMeta(
                    isWeightBarcode = false,
                    isWeightProduct = isWeight,
                    shouldUseMeasure = isWeight && useMeasure
                )
            }
        }

        ApiLog(
            "同步库存产品MO(${productLabel}订单)数量 原始:${productUidList.size} 结果:${productMap.size}"
        ).logCommon()

        return weightMetaMap
    }

    private fun takeoutProductUid(item: Item): Long {
        return if (item.isWeightBarcodeProduct) {
            // weightProductUid is used only when it is positive; otherwise productUid.
            item.weightProductUid.takeIf { it > 0 } ?: item.productUid.toLong()
        } else {
            item.productUid.toLong()
        }
    }

    @JvmStatic
    internal fun partInsertOrUpdateSelfFormOrder(pendingOrder: PendingOrder) {
        // This updates the stored order row in place instead of rebuilding it with
        // fillKitchenOrder.
        val kitchenOrderMo = pendingOrder.uid.queryKitchenOrderByUid()

        kitchenOrderMo.apply {
            syncSelfFormOrder(pendingOrder, this)
            insertOrReplace()
        }

        val dateTime = DateUtils.date2Str(pendingOrder.dateTime)

        for (pendingOrderItem in pendingOrder.items) {
            val kitchenProductItem = KitchenProductItem()
            kitchenProductItem.apply {
                uid = pendingOrderItem.uid
                orderUid = kitchenOrderMo.uid
                numberName = kitchenOrderMo.numberName
                uniqueUid = pendingOrderItem.uid
                orderUniqueUid = kitchenOrderMo.uid
                productUid = pendingOrderItem.productUid
                tableUid = kitchenOrderMo.tableUid
                name = pendingOrderItem.productName
                price = pendingOrderItem.sellPrice
                qty = pendingOrderItem.qty
                datetime = dateTime
                isDine = 1
                reservationTime = pendingOrder.reservationTime
                remarks = mergeRemarks(pendingOrder.remark, pendingOrderItem.remark)
                isSelfPickOrder = pendingOrder.isSelfPickUpOrder
                v2_state = pendingOrderItem.status
                sdkProductAttributes = sdkProductAttributesOf(pendingOrderItem.productAttributes)
            }.insertOrReplace()
        }
    }

    @JvmStatic
    internal fun insertSelfFormOrder(pendingOrder: PendingOrder) {
        ApiLog("自助点餐订单变化: ${pendingOrder.uid}).").logCommon()

        val kitchenOrderMo = pendingOrder.fillKitchenOrder().apply {
            isSelfPickUp = true
            insertOrReplace()
        }

        val dateTime = DateUtils.date2Str(pendingOrder.dateTime)

        for (pendingOrderItem in pendingOrder.items) {
            val kitchenProductItem = KitchenProductItem()
            kitchenProductItem.apply {
                uid = pendingOrderItem.uid
                orderUid = kitchenOrderMo.uid
                numberName = kitchenOrderMo.numberName
                uniqueUid = pendingOrderItem.uid
                orderUniqueUid = kitchenOrderMo.uid
                productUid = pendingOrderItem.productUid
                tableUid = kitchenOrderMo.tableUid
                name = pendingOrderItem.productName
                price = pendingOrderItem.sellPrice
                qty = pendingOrderItem.qty
                datetime = dateTime
                isDine = 1
                reservationTime = pendingOrder.reservationTime
                // Only the order remark is used here, while the partial update merges the order
                // and item remarks.
                remarks = pendingOrder.remark
                isSelfPickOrder = pendingOrder.isSelfPickUpOrder
                v2_state = pendingOrderItem.status
                sdkProductAttributes = sdkProductAttributesOf(pendingOrderItem.productAttributes)
            }.insertOrReplace()
        }
    }

    @JvmStatic
    internal fun insertWebOrder(pendingOrder: PendingOrder) {
        ApiLog("网络订单变化: ${pendingOrder.uid}).").logCommon()

        val kitchenOrderMo = pendingOrder.fillKitchenOrder().apply {
            insertOrReplace()
        }

        for (pendingOrderItem in pendingOrder.items) {
            val kitchenProductItem = KitchenProductItem()
            kitchenProductItem.apply {
                uid = pendingOrderItem.uid
                orderUid = kitchenOrderMo.uid
                numberName = kitchenOrderMo.numberName
                uniqueUid = pendingOrderItem.uid
                orderUniqueUid = kitchenOrderMo.uid
                productUid = pendingOrderItem.productUid
                tableUid = kitchenOrderMo.tableUid
                name = pendingOrderItem.productName
                price = pendingOrderItem.sellPrice
                qty = pendingOrderItem.qty
                // Web order items take the datetime of the order row.
                datetime = kitchenOrderMo.datetime
                isDine = 1
                reservationTime = pendingOrder.reservationTime
                remarks = pendingOrder.remark
                extensionCode = pendingOrder.extensionCode
                deliveryType = pendingOrder.deliveryType?.apiValue
                orderSource = "pos835"
                v2_state = pendingOrderItem.status
                sdkProductAttributes = sdkProductAttributesOf(pendingOrderItem.productAttributes)
            }.insertOrReplace()
        }
    }

    @JvmStatic
    internal fun insertOrUpdateOrders(pendingOrders: List<PendingOrder>) {
        // Intentionally empty.
    }

    private fun queryPartFinishQtyMap(orderUniqueUid: Long): HashMap<Long, Int> {
        val map = HashMap<Long, Int>()
        kitchenProductItemPartFinishDao
            .queryBuilder()
            .where(
                KitchenProductItemPartFinishDao.Properties.OrderUniqueUid.eq(orderUniqueUid),
                KitchenProductItemPartFinishDao.Properties.ProductUid.isNotNull
            )
            .list()
            .forEach { mo ->
                val productUid = mo.productUid ?: return@forEach
                map[productUid] = mo.qty.coerceAtLeast(0)
            }
        return map
    }

    private fun querySplitPartFinishQtyMap(): HashMap<SplitPartFinishKey, Int> {
        val map = HashMap<SplitPartFinishKey, Int>()
        kitchenProductItemSplitPartFinishDao
            .loadAll()
            .forEach { mo ->
                val sourceUid = mo.sourceUid ?: return@forEach
                map[SplitPartFinishKey(sourceUid = sourceUid, state = mo.state)] = mo.qty.coerceAtLeast(0)
            }
        return map
    }

    private fun buildWeightProductMetaMap(
        orderItems: List<PendingOrderItem>,
        productLabel: String
    ): HashMap<Long, WeightProductMeta> {
        val productUidList = orderItems
            .map { item ->
                if (item.isWeightBarcodeProduct) {
                    item.weightProductUid.takeIf { it > 0L } ?: item.productUid.toLong()
                } else {
                    item.productUid.toLong()
                }
            }
            .filter { it > 0L }
            .distinct()

        val productMap = productUidList
            .chunked(500)
            .flatMap { chunk ->
                productDao.queryBuilder().where(ProductDao.Properties.Uid.`in`(chunk)).list()
            }
            .associateBy { it.uid }

        // The logged original count uses the same uids but without the positive filter, so it can
        // exceed the queried list.
        val weightProductUid = orderItems.map { item ->
            if (item.isWeightBarcodeProduct) {
                item.weightProductUid.takeIf { it > 0L } ?: item.productUid.toLong()
            } else {
                item.productUid.toLong()
            }
        }.distinct()

        ApiLog("同步库存产品MO(${productLabel}订单)数量 原始:${weightProductUid.size} 结果:${productMap.size}").logCommon()

        val weightMetaMap = HashMap<Long, WeightProductMeta>()
        orderItems.forEach { item ->
            val productUid = if (item.isWeightBarcodeProduct) {
                item.weightProductUid.takeIf { it > 0L } ?: item.productUid.toLong()
            } else {
                item.productUid.toLong()
            }
            val meta = if (item.isWeightBarcodeProduct) {
                WeightProductMeta(
                    isWeightBarcode = true,
                    isWeightProduct = true,
                    shouldUseMeasure = false
                )
            } else {
                val product = productMap[productUid]
                val productIsWeight = product?.isWeight == true
                val productUsePluMeasure = product?.usePluMeasure == true
                val measureSwitchOn = SyncTempData.measureEnable
                WeightProductMeta(
                    isWeightBarcode = false,
                    isWeightProduct = productIsWeight,
                    shouldUseMeasure = productIsWeight && measureSwitchOn && productUsePluMeasure
                )
            }
            weightMetaMap[productUid] = meta
        }

        return weightMetaMap
    }

    private fun lookupPartFinishQty(
        splitPartFinishQtyMap: HashMap<SplitPartFinishKey, Int>,
        sourceUid: Long,
        state: Int,
        qty: BigDecimal
    ): Int {
        val finishQty = splitPartFinishQtyMap[SplitPartFinishKey(sourceUid, state)] ?: 0
        return clampFinishQty(finishQty, qty)
    }

    /**
     * The result lies in 0..the whole part of qty. Examples: finished 5 with qty 3.7 gives 3;
     * finished -2 gives 0; qty -1 gives 0.
     */
    private fun clampFinishQty(finishQty: Int, qty: BigDecimal): Int {
        if (finishQty <= 0) return 0
        val maxQty = qty.toDouble().toInt().coerceAtLeast(0)
        return finishQty.coerceAtMost(maxQty)
    }

    private fun sdkProductAttributesOf(
        attributes: List<SdkOuterPosProductAttribute>?
    ): List<SdkProductAttribute>? =
        attributes?.map { attribute ->
            SdkProductAttribute().also { productAttribute ->
                productAttribute.name = attribute.name
                productAttribute.value = attribute.value
            }
        }

    private fun itemAttributesOf(
        attributes: List<Item.Attribute>?
    ): List<SdkProductAttribute>? =
        attributes?.map { attribute ->
            SdkProductAttribute().also { productAttribute ->
                productAttribute.name = attribute.name
                productAttribute.value = attribute.value
            }
        }

    /**
     * Both parts are trimmed, blanks are dropped, and an identical pair is kept once. Examples: "
     * a " and "a" give "a"; "a" and "b" give "a\nb"; two blanks give "".
     */
    private fun mergeRemarks(orderComment: String, itemComment: String): String {
        return listOf(orderComment.trim(), itemComment.trim())
            .filter { it.isNotEmpty() }
            .distinct()
            .joinToString("\n")
    }

}
