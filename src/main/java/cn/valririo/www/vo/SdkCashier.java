/*
 * Serializable value type for a cashier whose equality covers all three fields: uid, name and job
 * number.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.Objects;

/**
 * 收银员（登录的员工）。
 */
public class SdkCashier implements Serializable {
    private long uid;
    private String name;
    private String jobNumber;

    public SdkCashier() {
    }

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

    public String getJobNumber() {
        return jobNumber;
    }

    public void setJobNumber(String jobNumber) {
        this.jobNumber = jobNumber;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SdkCashier)) {
            return false;
        }
        // Objects.equals lets name or jobNumber be null on either side. Two cashiers match only
        // when the uid and both strings match, so the same uid with a different name is not equal.
        SdkCashier other = (SdkCashier) o;
        return uid == other.uid && Objects.equals(name, other.name) && Objects.equals(jobNumber, other.jobNumber);
    }

    @Override
    public int hashCode() {
        return Objects.hash(uid, name, jobNumber);
    }
}
