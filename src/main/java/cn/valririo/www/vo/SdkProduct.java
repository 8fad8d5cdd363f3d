/*
 * Serializable product record whose accessors store and return values unchanged; the only derived
 * value is isTimeProduct, which reports whether a time attribute is attached. The nested
 * TimeAttribute and the referenced SdkCategory both implement Serializable, which Java
 * serialization needs for every non-transient field in the object graph.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A product of the shop. A product sold by time carries its time attribute.
 */
public class SdkProduct implements Serializable {
    private long uid;
    private String name;
    private String pinyin;
    /**
     * Read through isWeighting() and written through setWeighting(); the setter drops the is
     * prefix in the usual bean style for booleans.
     */
    private boolean isWeighting;
    private boolean usePluMeasure;
    private String baseUnitName;
    private String attribute6;
    private BigDecimal sellPrice;
    /**
     * Minimum quantity, stock and sell price are BigDecimal values that stay null until set;
     * nothing here checks them against each other.
     */
    private BigDecimal miniQty;
    private BigDecimal stock;
    private TimeAttribute timeAttribute;
    /**
     * Category reference; SdkCategory equality uses its uid only.
     */
    private SdkCategory sdkCategory;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public boolean isWeighting() {
        return isWeighting;
    }

    public void setWeighting(boolean isWeighting) {
        this.isWeighting = isWeighting;
    }

    public boolean getUsePluMeasure() {
        return usePluMeasure;
    }

    public String getBaseUnitName() {
        return baseUnitName;
    }

    public void setBaseUnitName(String baseUnitName) {
        this.baseUnitName = baseUnitName;
    }

    public String getAttribute6() {
        return attribute6;
    }

    public void setAttribute6(String attribute6) {
        this.attribute6 = attribute6;
    }

    public BigDecimal getSellPrice() {
        return sellPrice;
    }

    public void setSellPrice(BigDecimal sellPrice) {
        this.sellPrice = sellPrice;
    }

    public BigDecimal getMiniQty() {
        return miniQty;
    }

    public void setMiniQty(BigDecimal miniQty) {
        this.miniQty = miniQty;
    }

    public BigDecimal getStock() {
        return stock;
    }

    public void setStock(BigDecimal stock) {
        this.stock = stock;
    }

    public TimeAttribute getTimeAttribute() {
        return timeAttribute;
    }

    public void setTimeAttribute(TimeAttribute timeAttribute) {
        this.timeAttribute = timeAttribute;
    }

    public SdkCategory getSdkCategory() {
        return sdkCategory;
    }

    public void setSdkCategory(SdkCategory sdkCategory) {
        this.sdkCategory = sdkCategory;
    }

    /**
     * True exactly when a TimeAttribute is attached; setting it back to null makes the product an
     * ordinary one.
     */
    public boolean isTimeProduct() {
        return timeAttribute != null;
    }

    /**
     * Extra data of a product sold by time; atLeastAmount may be null.
     */
    public static class TimeAttribute implements Serializable {
        private BigDecimal atLeastAmount;

        public BigDecimal getAtLeastAmount() {
            return atLeastAmount;
        }

        public void setAtLeastAmount(BigDecimal atLeastAmount) {
            this.atLeastAmount = atLeastAmount;
        }
    }
}
