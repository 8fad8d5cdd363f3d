/*
 * Mutable record of one service period, keyed by account id and service type number.
 */
package cn.valririo.www.vo;

/**
 * Cached service period of the account for one service type.
 */
public class SdkVipUser {
    private long userId;
    /**
     * Selects the service type the period belongs to; stored as given.
     */
    private int vipTypeNumber;
    /**
     * Start and end are kept as text, so comparing them with the current time needs parsing first.
     */
    private String startDatetime;
    private String endDatetime;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getVipTypeNumber() {
        return vipTypeNumber;
    }

    public void setVipTypeNumber(int vipTypeNumber) {
        this.vipTypeNumber = vipTypeNumber;
    }

    public String getStartDatetime() {
        return startDatetime;
    }

    public void setStartDatetime(String startDatetime) {
        this.startDatetime = startDatetime;
    }

    public String getEndDatetime() {
        return endDatetime;
    }

    public void setEndDatetime(String endDatetime) {
        this.endDatetime = endDatetime;
    }
}
