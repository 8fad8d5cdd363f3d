/*
 * Builds the printable lines of a front-hall production receipt: a title, the order's creation
 * time and uid, then one row per item, with the name wrapped to a fixed column and the produced
 * quantity placed under the header. toPrintStrings stores the given printer and a new PrintUtil in
 * inherited fields first, so every width matches that printer.
 */
package app.print.diningcar;

import cn.valririo.www.hardware.printer.oject.BaseReceiptPrinter;
import cn.valririo.www.mo.diningCar.ProduceOrder;
import cn.valririo.www.mo.diningCar.ProduceOrderItem;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.StringUtil3;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import device.PrintUtil;
import device.ReceiptPrinter;
import logging.Logger;

/**
 * 前厅出品小票
 *
 */
public class ProduceOrderReceipt extends BaseReceiptPrinter {
    private ProduceOrder produceOrder;

    public ProduceOrderReceipt(ProduceOrder produceOrder) {
        this.produceOrder = produceOrder;
    }

    @Override
    public List<String> toPrintStrings(ReceiptPrinter printer) {

        this.printer = printer;

        printUtil = new PrintUtil(printer);

        List<String> printStrings = new ArrayList<>();

        printStrings.addAll(printUtil.getTitleLines("前厅出品"));
        // The creation time and uid print as the order returns them, with no formatting here.
        printStrings.add("出品时间：" + produceOrder.getCreateDatetime() + printer.lineSeparator);
        printStrings.add("出品单号：" + produceOrder.getUid() + printer.lineSeparator);


        String nameStr = "商品名称        ";
        // The name column is two narrower than the header cell; a header measuring 16 wraps names
        // at 14.
        int space = StringUtil3.getPrintWidth(nameStr, printer) - 2;
        Logger.i("xyz---->nameStr = " + nameStr + "   " + "nameSpace = " + space);
        printStrings.add(nameStr + "出品数量" + printer.lineSeparator);
        List<ProduceOrderItem> items = produceOrder.getItems();
        if (ListUtil.isNotEmpty(items)) {
            for (ProduceOrderItem item : items) {
                String productName = item.getProductName();
                // A long name splits into several segments, and only the first one carries the
                // quantity.
                List<String> productNames = printUtil.splitByWidth(productName, space);
                for (int i = 0; i < productNames.size(); i++) {
                    String str = productNames.get(i);
                    String itemStr;
                    if (i == 0) {
                        // 首行补空格，使数量与表头对齐
                        StringBuffer buffer = new StringBuffer();
                        // Pads the first segment to the full header width: with space 14, a
                        // segment measuring 12 gets 4 spaces, and a wider one gets none.
                        int num = space + 2 - StringUtil3.getPrintWidth(str, printer);
                        if (num > 0) {
                            for (int j = 0; j < num; j++) {
                                buffer.append(' ');
                            }
                        }
                        // The quantity prints with three decimals, halves rounded down, so 0.5
                        // shows 0.500, followed by the unit name.
                        itemStr = str + buffer + item.getQuantity().setScale(3, BigDecimal.ROUND_HALF_DOWN).toPlainString() + item.getProductUnitName() + printer.lineSeparator;
                    } else {
                        // Continuation segments hold only the remaining name text.
                        itemStr = str + printer.lineSeparator;
                    }
                    printStrings.add(itemStr);
                }
            }
        }

        // A trailing empty line closes the receipt.
        printStrings.add(printer.lineSeparator);

        return printStrings;
    }
}
