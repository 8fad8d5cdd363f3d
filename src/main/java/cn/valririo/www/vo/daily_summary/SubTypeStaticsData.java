package cn.valririo.www.vo.daily_summary;

import java.math.BigDecimal;

/** One line of a summary group: count and amount; a sum row is the group's total. */
public class SubTypeStaticsData {
    private String Name;
    private Integer Numbers;
    private BigDecimal Amount;
    private boolean SumRow;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public Integer getNumbers() {
        return Numbers;
    }

    public void setNumbers(Integer numbers) {
        Numbers = numbers;
    }

    public BigDecimal getAmount() {
        return Amount;
    }

    public void setAmount(BigDecimal amount) {
        Amount = amount;
    }

    public boolean isSumRow() {
        return SumRow;
    }

    public void setSumRow(boolean sumRow) {
        SumRow = sumRow;
    }
}
