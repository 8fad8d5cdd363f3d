package cn.valririo.www.hostclient.communication.common;

/**
 * Kinds of notification the POS host sends.
 */
public class NotifyType {
    public static final int NOTIFY_NEW_NOTIFY = 1;
    public static final int NOTIFY_INIT_SCENE = 2;
    public static final int NOTIFY_SYNC = 3;
    public static final int NOTIFY_FORWARD = 4;
}
