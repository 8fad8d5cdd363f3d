/*
 * Builds the printable lines of a dining-car stock-in receipt: a title, the stock-in time and
 * order number, then one row per updated item, with the name wrapped to a fixed column and the
 * returned quantity placed under the header. toPrintStrings first stores the given printer and a
 * new PrintUtil in inherited fields, so every width matches the printer passed in.
 */
package app.print.diningcar;

import cn.valririo.www.hardware.printer.oject.BaseReceiptPrinter;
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
 * 餐车入库单小票
 *
 */
public class DiningCarInOrderReceipt extends BaseReceiptPrinter {

    private DiningCarInOrder inOrder;
    private String time;

    public DiningCarInOrderReceipt(DiningCarInOrder inOrder, String time) {
        this.inOrder = inOrder;
        this.time = time;
    }


    @Override
    public List<String> toPrintStrings(ReceiptPrinter printer) {

        this.printer = printer;

        printUtil = new PrintUtil(printer);

        List<String> printStrings = new ArrayList<>();

        printStrings.addAll(printUtil.getTitleLines("餐车入库单"));
        printStrings.add("入库时间：" + time + printer.lineSeparator);
        printStrings.add("餐车单号：" + inOrder.getOrderNo() + printer.lineSeparator);


        String nameStr = "商品名称        ";
        // The name column is two narrower than the header cell, which leaves room before the
        // quantity; for example, a header measuring 16 wraps names at 14.
        int space = StringUtil3.getPrintWidth(nameStr, printer) - 2;
        Logger.i("xyz---->nameStr = " + nameStr + "   " + "nameSpace = " + space);
        printStrings.add(nameStr + "入库数量" + printer.lineSeparator);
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
                        // Pads the first segment out to the full header width: with space 14, a
                        // segment measuring 10 gets 6 spaces, and one measuring 16 or more gets
                        // none, so the quantity follows it directly.
                        int num = space + 2 - StringUtil3.getPrintWidth(str, printer);
                        if (num > 0) {
                            for (int j = 0; j < num; j++) {
                                buffer.append(' ');
                            }
                        }
                        // The returned quantity prints with three decimals, halves rounded down,
                        // so 1.2345 shows 1.234 and 2 shows 2.000.
                        itemStr = str + buffer + item.getBackQuantity().setScale(3, BigDecimal.ROUND_HALF_DOWN).toPlainString() + item.getProductUnitName() + printer.lineSeparator;
                    } else {
                        // Later segments carry only the rest of the name and leave the quantity
                        // column empty.
                        itemStr = str + printer.lineSeparator;
                    }
                    printStrings.add(itemStr);
                }
            }
        }

        // A trailing empty line closes the receipt as the last list element.
        printStrings.add(printer.lineSeparator);

        return printStrings;


    }
}
