/*
 * Mutable web order line with plain getters and setters, plus three read-only aliases that return
 * the very objects held in their backing fields, so a change made through a setter shows under
 * both names. Attributes come in two lists, simple name and value pairs and full
 * SdkProductAttribute records, which are filled and read independently. Lists are stored and
 * returned by reference without copying.
 */
package cn.valririo.www.vo.web_order;

import cn.valririo.www.mo.kdsV2Valririo.KitchenProductSplitExt;
import cn.valririo.www.vo.SdkProductAttribute;
import java.math.BigDecimal;
import java.util.List;

/**
 * One item of a web order; qty is productQuantity, remark is comment, unit is productUnitName. extra carries the
 * kitchen splits of the item.
 */
public class Item {
    /**
     * id and productUid are separate values; neither is derived from the other.
     */
    private long id;
    private long productUid;
    private String productName;
    /**
     * Price and quantity are BigDecimal and may be null; no line total is computed here.
     */
    private BigDecimal productPrice;
    private BigDecimal productQuantity;
    /**
     * Primitive int state that reads 0 until set; this class defines no values for it.
     */
    private int state;
    private List<Attribute> attributes;
    private List<SdkProductAttribute> productAttributeList;
    private String comment;
    private String productUnitName;
    /**
     * The weight flag and weightProductUid are independent fields. weightProductUid reads 0 when
     * unset, and nothing checks it against the flag.
     */
    private boolean isWeightBarcodeProduct;
    private long weightProductUid;
    /**
     * Null unless set, so reading the splits needs a null check on extra first.
     */
    private Extra extra;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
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

    public BigDecimal getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(BigDecimal productPrice) {
        this.productPrice = productPrice;
    }

    public BigDecimal getProductQuantity() {
        return productQuantity;
    }

    public void setProductQuantity(BigDecimal productQuantity) {
        this.productQuantity = productQuantity;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public List<Attribute> getAttributes() {
        return attributes;
    }

    public void setAttributes(List<Attribute> attributes) {
        this.attributes = attributes;
    }

    public List<SdkProductAttribute> getProductAttributeList() {
        return productAttributeList;
    }

    public void setProductAttributeList(List<SdkProductAttribute> productAttributeList) {
        this.productAttributeList = productAttributeList;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getProductUnitName() {
        return productUnitName;
    }

    public void setProductUnitName(String productUnitName) {
        this.productUnitName = productUnitName;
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

    public Extra getExtra() {
        return extra;
    }

    public void setExtra(Extra extra) {
        this.extra = extra;
    }

    /**
     * The alias getters have no matching setters; to change these values, use setProductQuantity,
     * setComment or setProductUnitName.
     */
    public BigDecimal getQty() {
        return productQuantity;
    }

    public String getRemark() {
        return comment;
    }

    public String getUnit() {
        return productUnitName;
    }

    /**
     * Simple name and value pair, kept apart from the richer SdkProductAttribute list.
     */
    public static class Attribute {
        private String name;
        private String value;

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

    /**
     * Holder for the kitchen splits; its list may be null when extra was set without splits.
     */
    public static class Extra {
        private List<KitchenProductSplitExt> splits;

        public List<KitchenProductSplitExt> getSplits() {
            return splits;
        }

        public void setSplits(List<KitchenProductSplitExt> splits) {
            this.splits = splits;
        }
    }
}
