package cn.valririo.www.vo;

import java.math.BigDecimal;

/** A promotion coupon (type or numbered coupon): code, validity, selling price and the price it sells at now. */
public class SdkPromotionCoupon {
    private long uid;
    private String name;
    private String promotionCouponCode;
    private String startDate;
    private String endDate;
    private BigDecimal sellingPrice;
    private BigDecimal curPrice;

    public long getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getPromotionCouponCode() {
        return promotionCouponCode;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public BigDecimal getSellingPrice() {
        return sellingPrice;
    }

    public BigDecimal getCurPrice() {
        return curPrice;
    }

    public void setCurPrice(BigDecimal curPrice) {
        this.curPrice = curPrice;
    }
}
