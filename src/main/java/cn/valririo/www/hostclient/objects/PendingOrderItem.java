/*
 * Holds one item of a pending order as carried by the host and stored by PendingOrderItemDao.
 * pendingOrderUid ties it to its order, and the connection deletes an order's items by that column
 * before writing the new set. The last four getters return the same fields as getProductName,
 * getSellPrice, getQty and getStatus under other names, with no setters of their own. The class
 * defines no equals or hashCode, so comparisons of items, as in ClientActionItem, are by identity.
 */
package cn.valririo.www.hostclient.objects;

import app.kds.kitchen.SdkOuterPosProductAttribute;
import cn.valririo.www.vo.ItemAttribute;
import java.math.BigDecimal;
import java.util.List;

/**
 * One item of a POS pending order.
 */
public class PendingOrderItem {
    private long uid;
    /**
     * The only link to the owning order in storage, because a scene stores items apart from their
     * orders.
     */
    private long pendingOrderUid;
    private long productUid;
    private String productName;
    private BigDecimal sellPrice;
    /**
     * BigDecimal, so fractional quantities are kept exactly.
     */
    private BigDecimal qty;
    private int status;
    private String remark;
    /**
     * Two attribute lists of different types; either is null when absent.
     */
    private List<SdkOuterPosProductAttribute> productAttributes;
    private List<ItemAttribute> itemAttributes;
    /**
     * Both a batch uid and a nested batch are kept; the shown code does not keep them in step.
     */
    private long batchUid;
    private OrderBatch orderBatch;
    /**
     * Null when the JSON carries no status.
     */
    private DishesStatus dishesStatus;
    private boolean isWeightBarcodeProduct;
    private long weightProductUid;
    private String baseUnitName;
    private String productUnitNameChars;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getPendingOrderUid() {
        return pendingOrderUid;
    }

    public void setPendingOrderUid(long pendingOrderUid) {
        this.pendingOrderUid = pendingOrderUid;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public BigDecimal getSellPrice() {
        return sellPrice;
    }

    public void setSellPrice(BigDecimal sellPrice) {
        this.sellPrice = sellPrice;
    }

    public BigDecimal getQty() {
        return qty;
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public List<SdkOuterPosProductAttribute> getProductAttributes() {
        return productAttributes;
    }

    public void setProductAttributes(List<SdkOuterPosProductAttribute> productAttributes) {
        this.productAttributes = productAttributes;
    }

    public List<ItemAttribute> getItemAttributes() {
        return itemAttributes;
    }

    public void setItemAttributes(List<ItemAttribute> itemAttributes) {
        this.itemAttributes = itemAttributes;
    }

    public long getBatchUid() {
        return batchUid;
    }

    public void setBatchUid(long batchUid) {
        this.batchUid = batchUid;
    }

    public OrderBatch getOrderBatch() {
        return orderBatch;
    }

    public void setOrderBatch(OrderBatch orderBatch) {
        this.orderBatch = orderBatch;
    }

    public DishesStatus getDishesStatus() {
        return dishesStatus;
    }

    public void setDishesStatus(DishesStatus dishesStatus) {
        this.dishesStatus = dishesStatus;
    }

    public boolean isWeightBarcodeProduct() {
        return isWeightBarcodeProduct;
    }

    public void setWeightBarcodeProduct(boolean isWeightBarcodeProduct) {
        this.isWeightBarcodeProduct = isWeightBarcodeProduct;
    }

    public long getWeightProductUid() {
        return weightProductUid;
    }

    public void setWeightProductUid(long weightProductUid) {
        this.weightProductUid = weightProductUid;
    }

    public String getBaseUnitName() {
        return baseUnitName;
    }

    public void setBaseUnitName(String baseUnitName) {
        this.baseUnitName = baseUnitName;
    }

    public String getProductUnitNameChars() {
        return productUnitNameChars;
    }

    public void setProductUnitNameChars(String productUnitNameChars) {
        this.productUnitNameChars = productUnitNameChars;
    }

    /**
     * These aliases read the same fields, so they always agree with the named getters.
     */
    public String getName() {
        return productName;
    }

    public BigDecimal getPrice() {
        return sellPrice;
    }

    public BigDecimal getQuantity() {
        return qty;
    }

    public int getState() {
        return status;
    }
}
