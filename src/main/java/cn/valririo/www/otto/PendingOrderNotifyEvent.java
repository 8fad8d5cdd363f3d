/*
 * Immutable wrapper that hands one NotifyInformation reference to subscribers. The constructor
 * stores the reference without copying it, so later changes to that object show through the
 * getter.
 */
package cn.valririo.www.otto;

import cn.valririo.www.hostclient.communication.entity.NotifyInformation;

/**
 * 收银主机的通知已到达（其数据已存入本地表）。
 */
public class PendingOrderNotifyEvent {
    private final NotifyInformation notifyInformation;

    public PendingOrderNotifyEvent(NotifyInformation notifyInformation) {
        this.notifyInformation = notifyInformation;
    }

    public NotifyInformation getNotifyInformation() {
        return notifyInformation;
    }
}
