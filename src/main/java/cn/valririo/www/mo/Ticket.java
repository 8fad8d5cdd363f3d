/*
 * Pairs one sale ticket with its payment records and, optionally, the fiscal lines to print below
 * it. The payment list starts empty, but its setter stores whatever it is given. The print info
 * stays null until it is set.
 */
package cn.valririo.www.mo;

import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketPayment;
import java.util.ArrayList;
import java.util.List;

/**
 * A sale ticket with its payments.
 */
public class Ticket {
    private SdkTicket sdkTicket;
    /**
     * Starts empty, so a ticket with no payments can be iterated without a null check.
     */
    private List<SdkTicketPayment> sdkTicketpayments = new ArrayList<>();

    public SdkTicket getSdkTicket() {
        return sdkTicket;
    }

    public void setSdkTicket(SdkTicket sdkTicket) {
        this.sdkTicket = sdkTicket;
    }

    public List<SdkTicketPayment> getSdkTicketpayments() {
        return sdkTicketpayments;
    }

    public void setSdkTicketpayments(List<SdkTicketPayment> sdkTicketpayments) {
        this.sdkTicketpayments = sdkTicketpayments;
    }

    private kitchen.TicketExtPrintInfo ticketExtPrintInfo;

    /** Fiscal lines to print under the ticket, null when it has none. */
    public kitchen.TicketExtPrintInfo getTicketExtPrintInfo() {
        return ticketExtPrintInfo;
    }

    public void setTicketExtPrintInfo(kitchen.TicketExtPrintInfo ticketExtPrintInfo) {
        this.ticketExtPrintInfo = ticketExtPrintInfo;
    }
}
