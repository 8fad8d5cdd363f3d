/*
 * Holds one product line with its quantity, amount, flag, tags and attached lists, and derives
 * prices and times from them. getDiscountedSellPrice divides amount by quantity. getTagsAmount
 * adds the tag surcharges for the whole line. The hang-time methods turn "yyyy-MM-dd HH:mm:ss"
 * text into elapsed minutes shown as H:mm. equals compares the product by uid along with quantity,
 * amount, flag, remarks, tags and gift parent. hashCode uses a subset of those, so equal lines
 * always hash alike.
 */
package cn.valririo.www.mo;

import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * One line of the cart or of a hung order: the product, its quantity and amount, kitchen flag (1 served, 2 urged),
 * chosen tags and remarks. A time product counts its quantity in minutes.
 */
public class Product implements Serializable {
    private SdkProduct sdkProduct;
    private boolean isUnStandard;
    /**
     * Minutes for a time product, otherwise the count. It may be null, which every derived method
     * handles on its own path.
     */
    private BigDecimal qty;
    private BigDecimal amount;
    private Integer flag;
    /**
     * Part of equals, so a gift line and a plain line of the same product stay apart.
     */
    private long giftParentProductUid;
    private String remarks;
    /**
     * getTagsAmount iterates this list directly, so it must not be null when that method runs.
     */
    private List<SdkProductAttribute> tags = new ArrayList<>();
    private PackageOption packageOption;
    private BigDecimal sdkCustomerPassProductCost;
    private int disableMergeAndSplit;
    private List<cn.leapad.valririo.checkout.vo.DiscountType> discountTypes = new ArrayList<>();
    private List<cn.valririo.www.vo.SdkGuider> sdkGuiders = new ArrayList<>();
    private List<cn.valririo.www.vo.SdkProductBatch> productBatches = new ArrayList<>();

    public SdkProduct getSdkProduct() {
        return sdkProduct;
    }

    public void setSdkProduct(SdkProduct sdkProduct) {
        this.sdkProduct = sdkProduct;
    }

    public boolean isUnStandard() {
        return isUnStandard;
    }

    public void setUnStandard(boolean isUnStandard) {
        this.isUnStandard = isUnStandard;
    }

    public BigDecimal getQty() {
        return qty;
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public Integer getFlag() {
        return flag;
    }

    public void setFlag(Integer flag) {
        this.flag = flag;
    }

    public long getGiftParentProductUid() {
        return giftParentProductUid;
    }

    public void setGiftParentProductUid(long giftParentProductUid) {
        this.giftParentProductUid = giftParentProductUid;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public List<SdkProductAttribute> getTags() {
        return tags;
    }

    public void setTags(List<SdkProductAttribute> tags) {
        this.tags = tags;
    }

    public PackageOption getPackageOption() {
        return packageOption;
    }

    public void setPackageOption(PackageOption packageOption) {
        this.packageOption = packageOption;
    }

    public BigDecimal getSdkCustomerPassProductCost() {
        return sdkCustomerPassProductCost;
    }

    public void setSdkCustomerPassProductCost(BigDecimal sdkCustomerPassProductCost) {
        this.sdkCustomerPassProductCost = sdkCustomerPassProductCost;
    }

    public int getDisableMergeAndSplit() {
        return disableMergeAndSplit;
    }

    public void setDisableMergeAndSplit(int disableMergeAndSplit) {
        this.disableMergeAndSplit = disableMergeAndSplit;
    }

    /** Amount per unit after discounts; the list price when the quantity is zero. */
    /** Discounts applied to this line; empty when none. */
    public List<cn.leapad.valririo.checkout.vo.DiscountType> getDiscountTypes() {
        return discountTypes;
    }

    public void setDiscountTypes(List<cn.leapad.valririo.checkout.vo.DiscountType> discountTypes) {
        // A null argument becomes an empty list, which keeps the getter's empty-when-none rule.
        // The guide and batch setters store null as given.
        this.discountTypes = discountTypes == null ? new ArrayList<>() : discountTypes;
    }

    /** Shop guides credited with this line; empty when none. */
    public List<cn.valririo.www.vo.SdkGuider> getSdkGuiders() {
        return sdkGuiders;
    }

    public void setSdkGuiders(List<cn.valririo.www.vo.SdkGuider> sdkGuiders) {
        this.sdkGuiders = sdkGuiders;
    }

    /** Batches this line is taken from; empty when none. */
    public List<cn.valririo.www.vo.SdkProductBatch> getProductBatches() {
        return productBatches;
    }

    public void setProductBatches(List<cn.valririo.www.vo.SdkProductBatch> productBatches) {
        this.productBatches = productBatches;
    }

    public BigDecimal getDiscountedSellPrice() {
        // A zero or missing quantity, or a missing amount, falls back to the list price, so there
        // is never a division by zero. Example: amount 10.00 over qty 3 gives 3.33, at two places
        // rounded half up.
        if (qty == null || qty.signum() == 0 || amount == null) {
            return sdkProduct.getSellPrice();
        }
        return amount.divide(qty, 2, RoundingMode.HALF_UP);
    }

    public BigDecimal getPriceAfterDiscount() {
        return getDiscountedSellPrice();
    }

    /** Surcharge of the chosen tags for the whole line: each tag's value (numeric text) times its quantity and the line quantity. */
    public BigDecimal getTagsAmount() {
        BigDecimal total = BigDecimal.ZERO;
        for (SdkProductAttribute tag : tags) {
            // A tag with no value adds nothing.
            if (tag.getAttributeValue() == null || tag.getAttributeValue().trim().isEmpty()) {
                continue;
            }
            // A tag without its own quantity counts once.
            BigDecimal tagQty = tag.getQuantity() == null ? BigDecimal.ONE : tag.getQuantity();
            // Example: value "1.5" with quantity 2 adds 3.0. A value that is not a number throws
            // NumberFormatException.
            total = total.add(new BigDecimal(tag.getAttributeValue().trim()).multiply(tagQty));
        }
        // Scaled by the line quantity, e.g. 3.0 × qty 2 = 6.0. A null quantity returns the
        // per-unit total unchanged.
        return qty == null ? total : total.multiply(qty);
    }

    /** Minutes of a time product from the hang time to now (0 when the time cannot be read). */
    public BigDecimal getHangItemTimeQty(String datetime) {
        try {
            // A new formatter is made on each call, so no SimpleDateFormat instance is shared
            // between threads. The text is read in the device's default time zone.
            long start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(datetime).getTime();
            // Counts whole minutes, truncated; e.g. 125 000 ms later gives 2. A hang time in the
            // future gives 0 instead of a negative count.
            return BigDecimal.valueOf(Math.max(0L, (System.currentTimeMillis() - start) / 60000L));
        } catch (ParseException | NullPointerException e) {
            return BigDecimal.ZERO;
        }
    }

    /** Time passed since the hang time as "H:mm". */
    public String getHangItemPassTime(String datetime) {
        return minutesToTime(getHangItemTimeQty(datetime).longValue());
    }

    /** The quantity of a time product (minutes) as "H:mm". */
    public String covertQty2Time() {
        // longValue drops any fraction, so 90.7 minutes shows as "1:30".
        return minutesToTime(qty == null ? 0L : qty.longValue());
    }

    private static String minutesToTime(long minutes) {
        // Example: 125 minutes gives "2:05". Locale.ROOT keeps the digits ASCII whatever the
        // device language.
        return String.format(Locale.ROOT, "%d:%02d", minutes / 60, minutes % 60);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Product)) {
            return false;
        }
        Product other = (Product) o;
        return isUnStandard == other.isUnStandard
                && giftParentProductUid == other.giftParentProductUid
                && (sdkProduct == null ? other.sdkProduct == null : other.sdkProduct != null && sdkProduct.getUid() == other.sdkProduct.getUid())
                && Objects.equals(qty, other.qty)
                && Objects.equals(amount, other.amount)
                && Objects.equals(flag, other.flag)
                && Objects.equals(remarks, other.remarks)
                && Objects.equals(tags, other.tags);
    }

    @Override
    public int hashCode() {
        // Leaves out tags, isUnStandard and the gift parent, all of which equals checks. Equal
        // lines still always hash alike; some unequal lines may collide.
        return Objects.hash(sdkProduct == null ? 0L : sdkProduct.getUid(), qty, amount, flag, remarks);
    }

    /**
     * Serializable like Product, so a line with an option can be serialized whole.
     */
    public static class PackageOption implements Serializable {
        private String remarkStr;

        public String getRemarkStr() {
            return remarkStr;
        }

        public void setRemarkStr(String remarkStr) {
            this.remarkStr = remarkStr;
        }
    }
}
