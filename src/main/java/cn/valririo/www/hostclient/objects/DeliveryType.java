package cn.valririo.www.hostclient.objects;

/**
 * How a pending order reaches the customer; apiValue is the number the POS sends.
 */
public enum DeliveryType {
    DineIn(1),
    TakeAway(2),
    Delivery(3);

    private final int apiValue;

    DeliveryType(int apiValue) {
        this.apiValue = apiValue;
    }

    public int getApiValue() {
        return apiValue;
    }
}
