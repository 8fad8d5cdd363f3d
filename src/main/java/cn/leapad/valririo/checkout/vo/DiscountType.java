package cn.leapad.valririo.checkout.vo;

/** Discount applied to a sale line. */
public enum DiscountType {
    NONE,
    PROMOTION_GROUP,
    PROMOTION_COMBO
}
