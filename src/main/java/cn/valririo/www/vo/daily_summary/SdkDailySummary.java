/*
 * Mutable daily summary holder whose fields start with a capital letter while its accessors use
 * the usual bean names; the setters write those capitalised fields.
 */
package cn.valririo.www.vo.daily_summary;

import java.util.List;

/** A daily cashier summary: its groups of figures, number, time and cashier. */
public class SdkDailySummary {
    private List<StaticsData> staticsData;
    /**
     * Summary number kept as text with no format check.
     */
    private String Number;
    private String DailySummaryTime;
    /**
     * Cashier name and number are plain strings with no link to an SdkCashier object.
     */
    private String CashierName;
    private String CashierNo;

    public List<StaticsData> getStaticsData() {
        return staticsData;
    }

    public String getNumber() {
        return Number;
    }

    public void setNumber(String number) {
        Number = number;
    }

    public String getDailySummaryTime() {
        return DailySummaryTime;
    }

    public void setDailySummaryTime(String dailySummaryTime) {
        DailySummaryTime = dailySummaryTime;
    }

    public String getCashierName() {
        return CashierName;
    }

    public void setCashierName(String cashierName) {
        CashierName = cashierName;
    }

    public String getCashierNo() {
        return CashierNo;
    }

    public void setCashierNo(String cashierNo) {
        CashierNo = cashierNo;
    }
}
