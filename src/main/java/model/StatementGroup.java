/*
 * Wraps one StaticsData summary as an expandable parent row whose children are its
 * SubTypeStaticsData list. Every group reports itself as expanded from the start.
 */
package model;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.valririo_pos_android_new.view.expandablerecyclerview.Parent;
import cn.valririo.www.vo.daily_summary.StaticsData;
import cn.valririo.www.vo.daily_summary.SubTypeStaticsData;

/** A group row of the daily statement list; its children are the group's lines. */
public class StatementGroup implements Parent<SubTypeStaticsData> {
    private final StaticsData data;

    public StatementGroup(StaticsData data) {
        this.data = data;
    }

    public StaticsData getData() {
        return data;
    }

    @Override
    public List<SubTypeStaticsData> getChildList() {
        // A null sub-type list becomes a new empty list on each call, so callers get a group with
        // no children instead of null, and anything added to that list is not kept.
        return data.getSubTypeStatisticData() == null ? new ArrayList<>() : data.getSubTypeStatisticData();
    }

    @Override
    public boolean isInitiallyExpanded() {
        return true;
    }
}
