/*
 * Builds per-category sales totals for one cashier from local tickets. It reads unreversed tickets
 * from a given datetime onward inside one database transaction and skips tickets that belong to
 * another cashier. It then loads each ticket's items and folds them into a list of
 * CategorySaleStatistics, one entry per category in first-seen order. Each entry keeps a ticket
 * count, plus an amount and a quantity that refund tickets subtract from. Each entry also keeps
 * per-payment-method amounts, with every item credited to its ticket's first payment.
 */
package app.kds;

import cn.valririo.www.mo.CategorySaleStatistics;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.SdkTicketPayment;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kitchen.LocalDatabase;
import kitchen.TicketItemRepository;
import kitchen.TicketRepository;

import logging.Logger;

/**
 * 按分类统计小票销售数据。
 */
public class CategorySaleReport {
    /**
     * 统计指定时间及之后、未冲红且属于指定收银员（或无收银员）的小票，按分类汇总。
     * @param datetime  签退时间
     * @param cashier   当前收银员
     */
    public static List<CategorySaleStatistics> buildCategorySaleStatistics(String datetime, SdkCashier cashier) {
        // Start time, used only for the elapsed-milliseconds log line just before returning.
        long time = System.currentTimeMillis();
        SQLiteDatabase database = LocalDatabase.getDatabase();

        List<CategorySaleStatistics> categorySaleStatisticsList = new ArrayList<>();

        // The reads run inside one transaction. Any exception is printed and thrown on, so no
        // partial list is returned.
        database.beginTransaction();
        try {

            Logger.log("chl", "logoutDatetime >>>> " + datetime);
            // The query itself filters the tickets: reversed must be 0 and datetime must not be
            // earlier than the given value. The cashier check follows in Java.
            List<Ticket> tickets = TicketRepository.getInstance().query("reversed=? AND datetime>=?", new String[]{"0", datetime});

            Logger.log("chl", "tickets size >>>> " + tickets.size());
            if (ListUtil.isNotEmpty(tickets)) {
                for (Ticket ticket : tickets) {
                    SdkTicket sdkTicket = ticket.getSdkTicket();
                    SdkCashier ticketCashier = sdkTicket.getSdkCashier();
                    Logger.log("chl", "loginCashier >>>> " + cashier);
                    // A ticket with no cashier is always counted. A ticket with a cashier is kept
                    // only when it equals the given cashier, so a null cashier argument keeps only
                    // tickets without a cashier.
                    if (ticketCashier != null && !ticketCashier.equals(cashier)) {
                        continue;
                    }

                    // Every item amount of a ticket is credited to that ticket's first payment
                    // method. A ticket without payments is counted with no payment entry.
                    SdkTicketPayment firstPayment = ticket.getSdkTicketpayments().isEmpty() ? null : ticket.getSdkTicketpayments().get(0);
                    // Only a refund value of 1 marks a refund; any other value is treated as a
                    // sale.
                    boolean refund = sdkTicket.getRefund() == 1;

                    // Items are fetched by ticket uid, so one query runs for every ticket that
                    // passes the cashier check.
                    List<SdkTicketItem> sdkTicketItems = TicketItemRepository.getInstance().query("ticketUid=?", new String[]{"" + sdkTicket.getUid()});
                    if (ListUtil.isNotEmpty(sdkTicketItems)) {
                        // Holds the categories already counted for this ticket and starts empty
                        // for each ticket. A ticket with two items in category A and one in B adds
                        // 1 to A's count and 1 to B's.
                        List<SdkCategory> sdkCategories = new ArrayList<>();

                        for (SdkTicketItem sdkTicketItem : sdkTicketItems) {
                            SdkCategory sdkCategory = sdkTicketItem.getSdkProduct().getSdkCategory();
                            // Items whose product has no category are left out of every total,
                            // including the payment amounts.
                            if (sdkCategory == null) {
                                continue;
                            }

                            CategorySaleStatistics statistics = new CategorySaleStatistics(sdkCategory);
                            // The lookup relies on CategorySaleStatistics equality for entries
                            // built from the same category. A new entry is appended, so the list
                            // keeps first-seen order.
                            int index = categorySaleStatisticsList.indexOf(statistics);
                            if (index > -1) {
                                statistics = categorySaleStatisticsList.get(index);
                            } else {
                                categorySaleStatisticsList.add(statistics);
                            }

                            // 同一小票内每个分类只计一单
                            if (!sdkCategories.contains(sdkCategory)) {
                                sdkCategories.add(sdkCategory);
                                // The count also rises for refund tickets: a sale of 10 and a
                                // refund of 10 in one category leave amount 0 but count 2.
                                statistics.setSaleCount(statistics.getSaleCount() + 1);
                            }
                            // 售出金额与数量，退款小票冲减
                            if (refund) {
                                statistics.setSaleAmount(statistics.getSaleAmount().subtract(sdkTicketItem.getTotalAmount()));
                                statistics.setSaleProductQty(statistics.getSaleProductQty().subtract(sdkTicketItem.getQuantity()));
                            } else {
                                statistics.setSaleAmount(statistics.getSaleAmount().add(sdkTicketItem.getTotalAmount()));
                                statistics.setSaleProductQty(statistics.getSaleProductQty().add(sdkTicketItem.getQuantity()));
                            }

                            // 按支付方式累计金额
                            if (firstPayment == null) {
                                // With no payment, the item still counts toward amount and
                                // quantity but adds nothing to any payment entry.
                                continue;
                            }
                            List<SdkTicketPayment> ticketPayments = statistics.getSdkTicketPayments();
                            // Payment entries are matched by SdkTicketPayment equality, so later
                            // tickets paid the same way add to this category's existing entry.
                            int ticketPaymentIndex = ticketPayments.indexOf(firstPayment);
                            if (ticketPaymentIndex > -1) {
                                SdkTicketPayment sdkTicketPayment = ticketPayments.get(ticketPaymentIndex);
                                if (refund) {
                                    sdkTicketPayment.setAmount(sdkTicketPayment.getAmount().subtract(sdkTicketItem.getTotalAmount()));
                                } else {
                                    sdkTicketPayment.setAmount(sdkTicketPayment.getAmount().add(sdkTicketItem.getTotalAmount()));
                                }
                            } else {
                                // The first item for a payment method seeds a new entry from
                                // firstPayment.deepCopy(). A refund item of 8 starts it at -8, and
                                // a later sale item of 20 on the same method brings it to 12
                                // through the branch above.
                                SdkTicketPayment sdkTicketPayment = firstPayment.deepCopy();
                                if (refund) {
                                    sdkTicketPayment.setAmount(BigDecimal.ZERO.subtract(sdkTicketItem.getTotalAmount()));
                                } else {
                                    sdkTicketPayment.setAmount(sdkTicketItem.getTotalAmount());
                                }

                                ticketPayments.add(sdkTicketPayment);
                            }
                        }
                    }
                }
            }


            // Reached only when every ticket was processed; without this call, endTransaction
            // rolls the transaction back.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            // Callers see the failure as a RuntimeException whose cause is the original exception.
            throw new RuntimeException(e);
        } finally {
            // Runs on both success and failure, so the transaction begun above is always closed.
            database.endTransaction();
        }


        Logger.log("chl", "time >>>> " + (System.currentTimeMillis() - time));
        return categorySaleStatisticsList;
    }
}
