package cn.valririo.www.vo;

/** Answer of the e-invoice service. */
public class TaiwanReplyResult {
    /** The service's reply to one request. */
    public static class Reply {
        public String message;
    }
}
