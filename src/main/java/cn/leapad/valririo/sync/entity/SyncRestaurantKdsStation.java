/*
 * Holder of a kitchen station's uid, name, channel code and deletion flag, each behind a getter
 * and setter pair.
 */
package cn.leapad.valririo.sync.entity;

/**
 * One kitchen station configured in the cloud.
 */
public class SyncRestaurantKdsStation {
    private long uid;
    private String name;
    /**
     * A free string; nothing here checks it.
     */
    private String channelCode;
    /**
     * An int flag rather than a boolean, stored as given.
     */
    private int isDeleted;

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

    public String getChannelCode() {
        return channelCode;
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    public int getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(int isDeleted) {
        this.isDeleted = isDeleted;
    }
}
