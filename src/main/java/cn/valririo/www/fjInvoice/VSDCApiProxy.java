package cn.valririo.www.fjInvoice;

import com.google.gson.JsonObject;

import java.io.IOException;

import cn.valririo.www.mo.Ticket;
import cn.valririo.www.util.GsonUtils;
import taiwan.TaiwanRequest;

/** The fiscal service (VSDC): signs tax refunds. Blocking; run it off the UI thread. */
public class VSDCApiProxy {
    public static final String REFUND_PATH = "pos/v1/vsdc/refund";

    /** The fiscal service's answer to an invoice request. */
    public static class InvoiceBodyResponse {
        public String Messages;
        public String Journal;
        public String VerificationUrl;
    }

    /** Asks the fiscal service for a refund invoice of [ticket]. */
    public static InvoiceBodyResponse refund(Ticket ticket) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("ticketUid", ticket.getSdkTicket().getUid());
        return GsonUtils.getGson().fromJson(TaiwanRequest.post(REFUND_PATH, body), InvoiceBodyResponse.class);
    }
}
