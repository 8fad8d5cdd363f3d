/*
 * Builds the printable lines of a dining-car daily settlement covering every order in the given
 * pages. It first sums five money figures over the orders and merges their items by product
 * barcode into summed take, back and sell quantities. Then it prints a title, the settle date, the
 * print time and order count, the totals block, and one merged row per product. toPrintStrings
 * stores the printer and a new PrintUtil in inherited fields before any measuring. The whole
 * summing pass finishes before any total is printed, because the totals appear above the item
 * rows.
 */
package app.print.diningcar;

import cn.valririo.www.hardware.printer.oject.BaseReceiptPrinter;
import cn.valririo.www.mo.diningCar.DiningCarOrder;
import cn.valririo.www.mo.diningCar.DiningCarOrderItem;
import cn.valririo.www.mo.diningCar.DiningCarOrderPages;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.StringUtil3;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import device.PrintUtil;
import device.ReceiptPrinter;
import logging.Logger;

/**
 * 餐车日结
 *
 */
public class DiningCarOrderReceipt extends BaseReceiptPrinter {
    /**
     * The orders to settle; getDiningCarOrders is iterated without a null check, so the pages and
     * their list must be present.
     */
    private DiningCarOrderPages orderPages;
    private String settleDate;

    public DiningCarOrderReceipt(DiningCarOrderPages orderPages, String settleDate) {
        this.orderPages = orderPages;
        this.settleDate = settleDate;
    }


    @Override
    public List<String> toPrintStrings(ReceiptPrinter printer) {

        this.printer = printer;

        printUtil = new PrintUtil(printer);

        List<String> printStrings = new ArrayList<>();

        // Sums start at zero, so an empty order list prints every total as 0.000, a count of 0 and
        // no product rows.
        BigDecimal totalReceivable = BigDecimal.ZERO;
        BigDecimal cashTotalAmount = BigDecimal.ZERO;
        BigDecimal onlinePaymentTotalAmount = BigDecimal.ZERO;
        BigDecimal totalReceipts = BigDecimal.ZERO;
        BigDecimal gap = BigDecimal.ZERO;


        List<DiningCarOrder> diningCarOrders = orderPages.getDiningCarOrders();
        // A copy of the first item seen for a barcode is stored and later quantities are added onto
        // it, so the caller's items stay as they are and a reprint of the same pages sums the same.
        Map<String, DiningCarOrderItem> orderItemMap = new HashMap<>();

        for (DiningCarOrder diningCarOrder : diningCarOrders) {
            // BigDecimal is immutable, so each add returns a new sum that has to be reassigned to
            // accumulate.
            totalReceivable = totalReceivable.add(diningCarOrder.getTotalReceivable());

            cashTotalAmount = cashTotalAmount.add(diningCarOrder.getCashTotalAmount());

            onlinePaymentTotalAmount = onlinePaymentTotalAmount.add(diningCarOrder.getOnlinePaymentTotalAmount());

            totalReceipts = totalReceipts.add(diningCarOrder.getTotalReceipts());

            gap = gap.add(diningCarOrder.getGap());

            List<DiningCarOrderItem> items = diningCarOrder.getItems();
            if (ListUtil.isNotEmpty(items)) {
                for (DiningCarOrderItem item : items) {
                    // Items that share a barcode fold into one row; for example, two orders that
                    // each take 3 of one barcode give a merged take quantity of 6.
                    if (orderItemMap.containsKey(item.getProductBarcode())) {
                        DiningCarOrderItem orderItem = orderItemMap.get(item.getProductBarcode());
                        orderItem.setTakeQuantity(orderItem.getTakeQuantity().add(item.getTakeQuantity()));
                        orderItem.setSellQuantity(orderItem.getSellQuantity().add(item.getSellQuantity()));
                        orderItem.setBackQuantity(orderItem.getBackQuantity().add(item.getBackQuantity()));
                    } else {
                        // The first item seen for a barcode supplies the name and unit printed for
                        // every later match.
                        DiningCarOrderItem orderItem = new DiningCarOrderItem();
                        orderItem.setProductBarcode(item.getProductBarcode());
                        orderItem.setProductName(item.getProductName());
                        orderItem.setProductUnitName(item.getProductUnitName());
                        orderItem.setTakeQuantity(item.getTakeQuantity());
                        orderItem.setSellQuantity(item.getSellQuantity());
                        orderItem.setBackQuantity(item.getBackQuantity());
                        orderItemMap.put(item.getProductBarcode(), orderItem);
                    }
                }
            }
        }


        printStrings.addAll(printUtil.getTitleLines("餐车日结"));
        printStrings.add("日结日期：" + settleDate + printer.lineSeparator);
        printStrings.add("打印时间：" + DateUtil.getDateTimeStr() + printer.lineSeparator);
        // This counts orders, not merged products: two orders holding the same single product
        // print 共2个餐车单 above one detail row.
        printStrings.add("共" + diningCarOrders.size() + "个餐车单" + printer.lineSeparator);
        printStrings.add(printUtil.getSeparatorLine());
        // Every total prints with three decimals, halves rounded down, so 10.5 shows 10.500 and
        // 1.0005 shows 1.000.
        printStrings.add("应收总额： " + totalReceivable.setScale(3, BigDecimal.ROUND_HALF_DOWN).toPlainString() + printer.lineSeparator);
        printStrings.add("实收总额： " + totalReceipts.setScale(3, BigDecimal.ROUND_HALF_DOWN).toPlainString() + printer.lineSeparator);
        printStrings.add("实收线上： " + onlinePaymentTotalAmount.setScale(3, BigDecimal.ROUND_HALF_DOWN).toPlainString() + printer.lineSeparator);
        printStrings.add("实收现金： " + cashTotalAmount.setScale(3, BigDecimal.ROUND_HALF_DOWN).toPlainString() + printer.lineSeparator);
        printStrings.add("结算差价： " + gap.setScale(3, BigDecimal.ROUND_HALF_DOWN).toPlainString() + printer.lineSeparator);
        printStrings.add(printUtil.getSeparatorLine());
        printStrings.add("合并商品明细" + printer.lineSeparator);

        String nameStr = "商品名称        ";
        // Names wrap two narrower than the header cell; a header measuring 16 gives a 14-wide name
        // column.
        int space = StringUtil3.getPrintWidth(nameStr, printer) - 2;
        Logger.i("xyz---->nameStr = " + nameStr + "   " + "nameSpace = " + space);
        printStrings.add(nameStr + "出库数量 入库数量 销售数量" + printer.lineSeparator);
        if (orderItemMap.size() > 0) {
            // HashMap iteration order is unspecified, so product rows need not follow the order in
            // which items appeared across the orders.
            for (Map.Entry<String, DiningCarOrderItem> entry : orderItemMap.entrySet()) {

                DiningCarOrderItem orderItem = entry.getValue();
                String productName = entry.getValue().getProductName();


                List<String> productNames = printUtil.splitByWidth(productName, space);
                for (int i = 0; i < productNames.size(); i++) {
                    String str = productNames.get(i);
                    String itemStr;
                    if (i == 0) {
                        // 首行补空格，使数量与表头对齐
                        StringBuffer buffer = new StringBuffer();
                        // Pads the first name segment to the header width so the quantities start
                        // under the header's quantity columns; if the segment is already that wide
                        // or wider, nothing is added.
                        int num = space + 2 - StringUtil3.getPrintWidth(str, printer);
                        if (num > 0) {
                            for (int j = 0; j < num; j++) {
                                buffer.append(' ');
                            }
                        }
                        // Quantities follow the header's order of take, then back, then sell, each
                        // with three decimals and the unit name, separated by single spaces.
                        itemStr = str + buffer + orderItem.getTakeQuantity().setScale(3, BigDecimal.ROUND_HALF_DOWN).toPlainString() + orderItem.getProductUnitName() + " " +
                                orderItem.getBackQuantity().setScale(3, BigDecimal.ROUND_HALF_DOWN).toPlainString() + orderItem.getProductUnitName() + " " + orderItem.getSellQuantity().setScale(3, BigDecimal.ROUND_HALF_DOWN).toPlainString() + orderItem.getProductUnitName() + printer.lineSeparator;

                    } else {
                        // Continuation segments hold only the remaining name text.
                        itemStr = str + printer.lineSeparator;
                    }
                    printStrings.add(itemStr);
                }
            }
        }

        // A trailing empty line ends the receipt.
        printStrings.add(printer.lineSeparator);

        return printStrings;
    }


}
