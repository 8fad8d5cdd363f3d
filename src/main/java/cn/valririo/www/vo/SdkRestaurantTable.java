/*
 * Mutable table record of uid and name; it does not implement Serializable and has no equals
 * override.
 */
package cn.valririo.www.vo;

/**
 * A restaurant table.
 */
public class SdkRestaurantTable {
    private long uid;
    private String name;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
