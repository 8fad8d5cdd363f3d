/*
 * Mutable summary group holder whose field names are capitalised; each field has a bean-style
 * getter and setter that store the value as given.
 */
package cn.valririo.www.vo.daily_summary;

import java.math.BigDecimal;
import java.util.List;

/** One group of a daily summary (e.g. sales) with its totals and lines. */
public class StaticsData {
    /**
     * Primitive int that reads 0 until set. HandoverData.type also carries a group type, but
     * nothing here links the two.
     */
    private int Type;
    private String Name;
    /**
     * IsShowSum and TotalNumber are Integer, so null stands for a missing value and must be
     * checked before unboxing.
     */
    private Integer IsShowSum;
    private BigDecimal TotalAmount;
    private Integer TotalNumber;
    private List<SubTypeStaticsData> SubTypeStatisticData;

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public Integer getIsShowSum() {
        return IsShowSum;
    }

    public void setIsShowSum(Integer isShowSum) {
        IsShowSum = isShowSum;
    }

    public BigDecimal getTotalAmount() {
        return TotalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        TotalAmount = totalAmount;
    }

    public Integer getTotalNumber() {
        return TotalNumber;
    }

    public void setTotalNumber(Integer totalNumber) {
        TotalNumber = totalNumber;
    }

    public List<SubTypeStaticsData> getSubTypeStatisticData() {
        return SubTypeStatisticData;
    }

    public void setSubTypeStatisticData(List<SubTypeStaticsData> subTypeStatisticData) {
        SubTypeStatisticData = subTypeStatisticData;
    }
}
