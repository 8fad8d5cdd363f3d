/*
 * Describes one cart line. It holds either a single mainProduct, given to the one-argument
 * constructor, or a list filled through getGroupProducts. The group's name, quantity, prices and
 * type are set afterwards. The list starts empty and is never replaced, so callers add to it
 * without a null check. Both prices start as null.
 */
package cn.valririo.www.mo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/** One line of the cart: a single product (mainProduct) or a group such as a set meal (groupProducts). */
public class GroupProduct {
    private Product mainProduct;
    private String groupName;
    /**
     * Defaults to one, so a line created without a quantity counts once.
     */
    private BigDecimal groupQty = BigDecimal.ONE;
    private BigDecimal groupOriginalPrice;
    private BigDecimal groupSubtotal;
    private String groupType;
    private List<Product> groupProducts = new ArrayList<>();

    /**
     * Leaves mainProduct null, so code reading it must handle a group line.
     */
    public GroupProduct() {
    }

    public GroupProduct(Product mainProduct) {
        this.mainProduct = mainProduct;
    }

    public Product getMainProduct() {
        return mainProduct;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public BigDecimal getGroupQty() {
        return groupQty;
    }

    public void setGroupQty(BigDecimal groupQty) {
        this.groupQty = groupQty;
    }

    public BigDecimal getGroupOriginalPrice() {
        return groupOriginalPrice;
    }

    public void setGroupOriginalPrice(BigDecimal groupOriginalPrice) {
        this.groupOriginalPrice = groupOriginalPrice;
    }

    public BigDecimal getGroupSubtotal() {
        return groupSubtotal;
    }

    public void setGroupSubtotal(BigDecimal groupSubtotal) {
        this.groupSubtotal = groupSubtotal;
    }

    /** The kind of group, e.g. "PROMOTION_GROUP" (a promotion's group) or a set meal's. */
    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public List<Product> getGroupProducts() {
        return groupProducts;
    }
}
