/*
 * Serializable, mutable attribute record with plain accessors and no equals override, so two
 * instances are equal only when they are the same object. It is the element type of the web order
 * Item's productAttributeList.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * An attribute (taste, spec, extra) of a product; attributeValue is its price as text.
 */
public class SdkProductAttribute implements Serializable {
    private long uid;
    private String attributeGroup;
    private String attributeName;
    /**
     * Price as text. Parsing it into a number is left to callers, and null or non-numeric text is
     * not caught here.
     */
    private String attributeValue;
    /**
     * Stored separately from attributeValue, so changing the price text leaves this value as it
     * was; no method copies one into the other.
     */
    private String originalAttributeValue;
    private long packageUid;
    private int isDefault;
    private int sortValue;
    /**
     * quantity may be null; selectedQty is a primitive long that reads 0 until set.
     */
    private BigDecimal quantity;
    private long selectedQty;
    /**
     * name and value are fields separate from attributeName and attributeValue; setting one pair
     * does not update the other.
     */
    private String name;
    private String value;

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

    public String getOriginalAttributeValue() {
        return originalAttributeValue;
    }

    public void setOriginalAttributeValue(String originalAttributeValue) {
        this.originalAttributeValue = originalAttributeValue;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
