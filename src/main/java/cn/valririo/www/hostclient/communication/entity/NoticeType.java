package cn.valririo.www.hostclient.communication.entity;

/**
 * Kinds of forwarded notice about a web order.
 */
public enum NoticeType {
    WebOrderOfferKitchen(1),
    WebOrderInvalid(2);

    private final int value;

    NoticeType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
