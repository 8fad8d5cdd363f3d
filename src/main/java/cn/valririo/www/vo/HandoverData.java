package cn.valririo.www.vo;

import java.util.List;

/**
 * Display setting of one summary group (matched by type): shown or not, zero lines hidden, sum row
 * shown; with its lines' own settings (matched by name). A null flag leaves the default.
 */
public class HandoverData {
    public int type;
    public Integer isVisiable;
    public Integer isHideZero;
    public Integer isShowSum;
    public List<SubItem> items;

    /** Display setting of one line of a group. */
    public static class SubItem {
        public String name;
        public Integer isVisiable;
        public Integer isHideZero;
    }
}
