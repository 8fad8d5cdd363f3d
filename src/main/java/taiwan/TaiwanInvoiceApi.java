package taiwan;

import com.google.gson.JsonObject;

import cn.valririo.www.mo.Ticket;
import cn.valririo.www.util.GsonUtils;
import cn.valririo.www.vo.TaiwanReplyResult;

/** The e-invoice service: voids the invoice of a ticket. Blocking; run it off the UI thread. */
public class TaiwanInvoiceApi {
    public static final String VOID_PATH = "pos/v1/invoice/void";

    /** Voids the invoice of [ticket]; the service's reply, or its refusal as an exception, goes to [callback]. */
    public static void voidInvoice(Ticket ticket, TaiwanRequest.Callback callback) {
        try {
            JsonObject body = new JsonObject();
            body.addProperty("ticketUid", ticket.getSdkTicket().getUid());
            JsonObject answer = TaiwanRequest.post(VOID_PATH, body);
            if (!"success".equals(answer.get("status").getAsString())) {
                throw new IllegalStateException(answer.getAsJsonArray("messages").size() == 0 ? null
                        : answer.getAsJsonArray("messages").get(0).getAsString());
            }
            callback.success(GsonUtils.getGson().fromJson(answer.get("result"), TaiwanReplyResult.Reply.class));
        } catch (Exception e) {
            callback.failed(e);
        }
    }
}
