/*
 * Holds the account's status for one cloud service as the cloud reports it, with the dates kept as
 * text and an upgrade message. haveConfig and vipTypeNumber are Integer, so a field missing from
 * the answer stays null rather than 0. Compare haveConfig with 1 through equals or after a null
 * check, because unboxing null throws.
 */
package cn.valririo.www.mo;

/**
 * The account's status of one cloud service (VIP type): haveConfig 1 = held, with its start and end date-times.
 */
public class VipUserStatus {
    private Integer haveConfig;
    private String startDatetime;
    private String endDatetime;
    private String upgradeMsg;
    private Integer vipTypeNumber;

    public Integer getHaveConfig() {
        return haveConfig;
    }

    public void setHaveConfig(Integer haveConfig) {
        this.haveConfig = haveConfig;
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

    public String getUpgradeMsg() {
        return upgradeMsg;
    }

    public void setUpgradeMsg(String upgradeMsg) {
        this.upgradeMsg = upgradeMsg;
    }

    public Integer getVipTypeNumber() {
        return vipTypeNumber;
    }

    public void setVipTypeNumber(Integer vipTypeNumber) {
        this.vipTypeNumber = vipTypeNumber;
    }
}
