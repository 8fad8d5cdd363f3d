/*
 * Immutable. TakeOutPollingService posts it with type 0 after storing a batch of orders.
 */
package cn.valririo.www.otto;

/**
 * 网单通知：0 来了新网单。
 */
public class WebOrderEvent {
    private final int type;

    public WebOrderEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
