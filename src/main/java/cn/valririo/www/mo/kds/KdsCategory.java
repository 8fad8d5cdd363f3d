package cn.valririo.www.mo.kds;

import java.util.List;

/** A product category of the store as the cloud lists it, with its sub-categories. */
public class KdsCategory {
    private Long uid;
    private String name;
    private List<KdsCategory> children;
    /** Set when the category list is flattened: a sub-category. */
    private transient boolean child;

    public Long getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public List<KdsCategory> getChildren() {
        return children;
    }

    public boolean isChild() {
        return child;
    }

    public void setChild(boolean child) {
        this.child = child;
    }
}
