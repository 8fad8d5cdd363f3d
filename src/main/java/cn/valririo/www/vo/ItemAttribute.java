/*
 * Mutable holder for one attribute picked on a pending order item. Each private field has a getter
 * and setter that store and return the value as given, with no checks or conversion. Unset long
 * and int fields read as 0, and unset String and BigDecimal fields read as null, so callers must
 * handle null for those.
 */
package cn.valririo.www.vo;

import java.math.BigDecimal;

/**
 * An attribute chosen for a pending order item.
 */
public class ItemAttribute {
    /**
     * Id of the product attribute this choice comes from, kept apart from the choice's own uid
     * below; nothing here ties the two together.
     */
    private long productAttributeUid;
    private long uid;
    private String attributeGroup;
    private String attributeName;
    private String attributeValue;
    private long packageUid;
    private int isDefault;
    private int sortValue;
    /**
     * quantity is a BigDecimal and may be null, while selectedQty is a primitive long count that
     * defaults to 0.
     */
    private BigDecimal quantity;
    private long selectedQty;

    public long getProductAttributeUid() {
        return productAttributeUid;
    }

    public void setProductAttributeUid(long productAttributeUid) {
        this.productAttributeUid = productAttributeUid;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getAttributeGroup() {
        return attributeGroup;
    }

    public void setAttributeGroup(String attributeGroup) {
        this.attributeGroup = attributeGroup;
    }

    public String getAttributeName() {
        return attributeName;
    }

    public void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }

    public String getAttributeValue() {
        return attributeValue;
    }

    public void setAttributeValue(String attributeValue) {
        this.attributeValue = attributeValue;
    }

    public long getPackageUid() {
        return packageUid;
    }

    public void setPackageUid(long packageUid) {
        this.packageUid = packageUid;
    }

    public int getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }

    public int getSortValue() {
        return sortValue;
    }

    public void setSortValue(int sortValue) {
        this.sortValue = sortValue;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public long getSelectedQty() {
        return selectedQty;
    }

    public void setSelectedQty(long selectedQty) {
        this.selectedQty = selectedQty;
    }
}
