/*
 * Builds the printable lines of a dining-car closing receipt from a stock-in order and a handover.
 * It prints a title, the start and end times and the order number, then one row per updated item
 * showing take, back and sell quantities, and finally the handover's receivable, online, cash and
 * gap amounts in yuan. toPrintStrings stores the printer and a new PrintUtil in inherited fields
 * before measuring, so the layout follows the printer passed in.
 */
package app.print.diningcar;

import cn.valririo.www.hardware.printer.oject.BaseReceiptPrinter;
import cn.valririo.www.mo.diningCar.DiningCarHandover;
import cn.valririo.www.mo.diningCar.DiningCarInOrder;
import cn.valririo.www.mo.diningCar.DiningCarInOrderItem;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.StringUtil3;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import device.PrintUtil;
import device.ReceiptPrinter;
import logging.Logger;

/**
 * 餐车结单小票
 *
 */
public class DiningCarSettlementReceipt extends BaseReceiptPrinter {


    /**
     * The start and end times are printed exactly as given.
     */
    private String startTime;
    private String endTime;
    /**
     * Supplies only the footer amounts; none of them are derived from the items.
     */
    private DiningCarHandover handover;
    /**
     * Supplies the order number and the item rows; it is read without a null check, so it must be
     * present.
     */
    private DiningCarInOrder inOrder;

    public DiningCarSettlementReceipt(String startTime, String endTime, DiningCarHandover handover, DiningCarInOrder inOrder) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.handover = handover;
        this.inOrder = inOrder;
    }

    @Override
    public List<String> toPrintStrings(ReceiptPrinter printer) {
        this.printer = printer;

        printUtil = new PrintUtil(printer);

        List<String> printStrings = new ArrayList<>();

        printStrings.addAll(printUtil.getTitleLines("餐车结算"));
        printStrings.add("开始时间：" + startTime + printer.lineSeparator);
        printStrings.add("结束时间：" + endTime + printer.lineSeparator);
        printStrings.add("餐车单号：" + inOrder.getOrderNo() + printer.lineSeparator);

        String nameStr = "商品名称        ";
        // Names wrap two narrower than the header cell; a header measuring 16 gives a 14-wide name
        // column.
        int space = StringUtil3.getPrintWidth(nameStr, printer) - 2;
        Logger.i("xyz---->nameStr = " + nameStr + "   " + "nameSpace = " + space);
        printStrings.add(nameStr + "出库数量 入库数量 销售数量" + printer.lineSeparator);
        List<DiningCarInOrderItem> items = inOrder.getUpdateItems();
        if (ListUtil.isNotEmpty(items)) {
            for (DiningCarInOrderItem item : items) {
                String productName = item.getProductName();
                List<String> productNames = printUtil.splitByWidth(productName, space);
                for (int i = 0; i < productNames.size(); i++) {
                    String str = productNames.get(i);
                    String itemStr;
                    if (i == 0) {
                        // 首行补空格，使数量与表头对齐
                        StringBuffer buffer = new StringBuffer();
                        // Pads the first segment to the header width so the three quantities begin
                        // under their headings; a segment measuring 11 with space 14 gets 5
                        // spaces.
                        int num = space + 2 - StringUtil3.getPrintWidth(str, printer);
                        if (num > 0) {
                            for (int j = 0; j < num; j++) {
                                buffer.append(' ');
                            }
                        }
                        // Quantities follow the header order of take, back and sell, each with
                        // three decimals, halves rounded down, plus the unit name, separated by
                        // one space.
                        itemStr = str + buffer + item.getTakeQuantity().setScale(3, BigDecimal.ROUND_HALF_DOWN).toPlainString() + item.getProductUnitName() + " " +
                                item.getBackQuantity().setScale(3, BigDecimal.ROUND_HALF_DOWN).toPlainString() + item.getProductUnitName() + " " + item.getSellQuantity().setScale(3, BigDecimal.ROUND_HALF_DOWN).toPlainString() + item.getProductUnitName() + printer.lineSeparator;
                    } else {
                        // Continuation segments carry only name text.
                        itemStr = str + printer.lineSeparator;
                    }
                    printStrings.add(itemStr);
                }
            }
        }


        printStrings.add(printUtil.getSeparatorLine());
        // Footer amounts use the same three-decimal rounding and a yuan suffix, so a receivable of
        // 12.5 prints as 12.500元.
        printStrings.add("应收总额：" + handover.getTotalReceivable().setScale(3, BigDecimal.ROUND_HALF_DOWN).toPlainString() + "元" + printer.lineSeparator);
        printStrings.add("实收线上：" + handover.getOnlinePaymentTotalAmount().setScale(3, BigDecimal.ROUND_HALF_DOWN).toPlainString() + "元" + printer.lineSeparator);
        printStrings.add("实收现金：" + handover.getCashTotalAmount().setScale(3, BigDecimal.ROUND_HALF_DOWN).toPlainString() + "元" + printer.lineSeparator);
        printStrings.add("结算差价：" + handover.getGap().setScale(3, BigDecimal.ROUND_HALF_DOWN).toPlainString() + "元" + printer.lineSeparator);



        // A trailing empty line ends the receipt.
        printStrings.add(printer.lineSeparator);

        return printStrings;
    }
}
