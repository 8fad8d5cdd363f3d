/*
 * Accumulates one category's sales figures. The counters start at zero so callers can add into
 * them. The payments list is created once and filled through its getter. Equality and hash use
 * only the category, so a set or map keeps one entry per category whatever its totals.
 */
package cn.valririo.www.mo;

import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkTicketPayment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 一个分类的销售汇总：单数、金额、数量与各支付方式金额；同一分类的两条汇总相等。
 */
public class CategorySaleStatistics {
    private final SdkCategory sdkCategory;
    private int saleCount;
    private BigDecimal saleAmount = BigDecimal.ZERO;
    private BigDecimal saleProductQty = BigDecimal.ZERO;
    /**
     * Final and never replaced, so callers add to the returned list directly.
     */
    private final List<SdkTicketPayment> sdkTicketPayments = new ArrayList<>();

    public CategorySaleStatistics(SdkCategory sdkCategory) {
        this.sdkCategory = sdkCategory;
    }

    public SdkCategory getSdkCategory() {
        return sdkCategory;
    }

    public int getSaleCount() {
        return saleCount;
    }

    public void setSaleCount(int saleCount) {
        this.saleCount = saleCount;
    }

    public BigDecimal getSaleAmount() {
        return saleAmount;
    }

    public void setSaleAmount(BigDecimal saleAmount) {
        this.saleAmount = saleAmount;
    }

    public BigDecimal getSaleProductQty() {
        return saleProductQty;
    }

    public void setSaleProductQty(BigDecimal saleProductQty) {
        this.saleProductQty = saleProductQty;
    }

    public List<SdkTicketPayment> getSdkTicketPayments() {
        return sdkTicketPayments;
    }

    @Override
    public boolean equals(Object o) {
        // Two summaries with null categories are equal, because Objects.equals treats two nulls as
        // equal; hashCode agrees and gives 0 for both.
        return o instanceof CategorySaleStatistics && Objects.equals(sdkCategory, ((CategorySaleStatistics) o).sdkCategory);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(sdkCategory);
    }
}
