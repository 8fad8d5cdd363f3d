/*
 * Plain mutable holder with no logic: each setter stores its value unchanged for the getter to
 * return. A list of these rows is what KitchenProductItemExtCallback.onChanged receives. dateTime
 * is kept as text and never parsed here.
 */
package cn.valririo.www.mo.kdsV2Valririo;

/**
 * 菜品的同步状态行：uid、工序状态 v2_state 与变更时间，局域网主分机之间互传。
 */
public class KitchenProductItemExt {
    private long uid;
    private int v2_state;
    private String dateTime;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getV2_state() {
        return v2_state;
    }

    public void setV2_state(int v2_state) {
        this.v2_state = v2_state;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }
}
