/*
 * Mutable holder of the daily summary switch and the bounds of the business-day window, each
 * behind a getter and setter pair.
 */
package cn.leapad.valririo.sync.entity;

/**
 * Daily summary settings; clientEnable 1 counts by business date between the two times ("HH:mm:ss").
 */
public class SyncCashierdailysummaryconfig {
    /**
     * A plain int with no check, so values other than 1 are stored as given.
     */
    private int clientEnable;
    /**
     * Both times are strings; nothing here checks their format or their order.
     */
    private String clientBusinessBeginTime;
    private String clientBusinessEndTime;

    public int getClientEnable() {
        return clientEnable;
    }

    public void setClientEnable(int clientEnable) {
        this.clientEnable = clientEnable;
    }

    public String getClientBusinessBeginTime() {
        return clientBusinessBeginTime;
    }

    public void setClientBusinessBeginTime(String clientBusinessBeginTime) {
        this.clientBusinessBeginTime = clientBusinessBeginTime;
    }

    public String getClientBusinessEndTime() {
        return clientBusinessEndTime;
    }

    public void setClientBusinessEndTime(String clientBusinessEndTime) {
        this.clientBusinessEndTime = clientBusinessEndTime;
    }
}
