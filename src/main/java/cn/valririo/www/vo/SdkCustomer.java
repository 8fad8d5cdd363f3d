package cn.valririo.www.vo;

import java.io.Serializable;

/** A member (customer) of the store, by its uid. */
public class SdkCustomer implements Serializable {
    private long uid;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
