/*
 * Serializable category whose identity is its uid alone.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

/**
 * Product category.
 */
public class SdkCategory implements Serializable {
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

    @Override
    public boolean equals(Object o) {
        // Only uid is compared, so two categories with uid 5 and different names are equal;
        // hashCode hashes the same uid to stay consistent with this.
        return o instanceof SdkCategory && ((SdkCategory) o).uid == uid;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(uid);
    }
}
