/*
 * Builds the printed lines of a daily statement from one SdkDailySummary: a title picked by the
 * business-date flag, then number, time and cashier lines, then for each statistics group a
 * divider, the group name, its sub-type lines and a total line. BaseReceiptPrinter.format sets the
 * width before calling toPrintStrings.
 */
package cn.valririo.www.hardware.printer.oject;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.util.DecimalFormatUtil;
import cn.valririo.www.vo.daily_summary.SdkDailySummary;
import cn.valririo.www.vo.daily_summary.StaticsData;
import cn.valririo.www.vo.daily_summary.SubTypeStaticsData;
import device.PrintUtil;
import device.ReceiptPrinter;

/** The daily statement ticket: number, time, cashier, then each group with its lines and total. */
public class DailySummaryReceipt extends BaseReceiptPrinter {
    private final SdkDailySummary summary;
    private final boolean businessDateMode;

    public DailySummaryReceipt(SdkDailySummary summary, boolean businessDateMode) {
        this.summary = summary;
        this.businessDateMode = businessDateMode;
    }

    @Override
    public List<String> toPrintStrings(ReceiptPrinter printer) {
        // Printer and PrintUtil are replaced on every call, so the same receipt can be formatted
        // for another printer.
        this.printer = printer;
        printUtil = new PrintUtil(printer);
        List<String> lines = new ArrayList<>(printUtil.getTitleLines(businessDateMode ? "营业日日结单" : "日结单"));
        lines.add("日结单号：" + summary.getNumber() + printer.lineEnd);
        lines.add("日结时间：" + summary.getDailySummaryTime() + printer.lineEnd);
        lines.add("收银员：" + summary.getCashierName() + "(" + summary.getCashierNo() + ")" + printer.lineEnd);
        // With no groups the ticket ends after the cashier line; a group with no sub-types prints
        // only its name and total.
        if (summary.getStaticsData() != null) {
            for (StaticsData group : summary.getStaticsData()) {
                lines.add(printUtil.getDividerLine());
                lines.add(group.getName() + printer.lineEnd);
                if (group.getSubTypeStatisticData() != null) {
                    for (SubTypeStaticsData line : group.getSubTypeStatisticData()) {
                        // Missing fields are skipped, not zeroed: a count of 3 with a null amount
                        // prints the name, two spaces and "3笔  ", and a null count drops the count
                        // part.
                        lines.add(line.getName() + "  " + (line.getNumbers() == null ? "" : line.getNumbers() + "笔  ")
                                + (line.getAmount() == null ? "" : DecimalFormatUtil.formatAmount(line.getAmount())) + printer.lineEnd);
                    }
                }
                // Unlike the sub-type lines, the total always shows both fields, printing 0 for a
                // null count and an unformatted "0" for a null amount.
                lines.add("合计  " + (group.getTotalNumber() == null ? 0 : group.getTotalNumber()) + "笔  "
                        + (group.getTotalAmount() == null ? "0" : DecimalFormatUtil.formatAmount(group.getTotalAmount())) + printer.lineEnd);
            }
        }
        return lines;
    }
}
