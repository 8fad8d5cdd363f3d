package handover;

import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import app.kds.ConfigStore;
import cn.valririo.www.util.DecimalFormatUtil;
import cn.valririo.www.util.GsonUtils;
import cn.valririo.www.vo.HandoverData;
import cn.valririo.www.vo.daily_summary.StaticsData;
import cn.valririo.www.vo.daily_summary.SubTypeStaticsData;

/**
 * Display rules of the daily statement: which groups and lines show, whether zero lines hide and
 * whether a group gets a sum row. The rules are the setting {@link #RULE_SETTING}, a JSON list of
 * {@link HandoverData}; with none, all shows, no zero line hides and groups follow their IsShowSum.
 */
public class SummaryFilter {
    public static final String RULE_SETTING = "handover_display_rule";

    /** The rules of the groups. */
    public static class Rule {
        private final List<HandoverData> groups;

        Rule(List<HandoverData> groups) {
            this.groups = groups == null ? new ArrayList<>() : groups;
        }

        public HandoverData findHandoverData(StaticsData stat) {
            for (HandoverData group : groups) {
                if (group.type == stat.getType()) {
                    return group;
                }
            }
            return null;
        }

        public HandoverData.SubItem findSubItem(HandoverData data, SubTypeStaticsData row) {
            if (data == null || data.items == null) {
                return null;
            }
            for (HandoverData.SubItem item : data.items) {
                if (item.name != null && item.name.equals(row.getName())) {
                    return item;
                }
            }
            return null;
        }
    }

    public static Rule loadRule() {
        String json = ConfigStore.getValue(RULE_SETTING, "");
        return new Rule(json.isEmpty() ? null
                : GsonUtils.getGson().fromJson(json, new TypeToken<List<HandoverData>>() { }.getType()));
    }

    /** Unset counts as shown. */
    public static boolean isVisible(Integer flag) {
        return flag == null || flag == 1;
    }

    public static List<SubTypeStaticsData> normalize(List<SubTypeStaticsData> rows) {
        return rows == null ? new ArrayList<>() : new ArrayList<>(rows);
    }

    /** No count and no amount. */
    public static boolean isEmptyData(SubTypeStaticsData row) {
        return (row.getNumbers() == null || row.getNumbers() == 0)
                && (row.getAmount() == null || DecimalFormatUtil.isZero(row.getAmount()));
    }

    /** The line's own setting first, then its group's. */
    public static boolean isHideZero(HandoverData data, HandoverData.SubItem sub) {
        if (sub != null && sub.isHideZero != null) {
            return sub.isHideZero == 1;
        }
        return data != null && data.isHideZero != null && data.isHideZero == 1;
    }

    /** The group's setting, else the summary's own flag. */
    public static boolean isShowSum(StaticsData stat, HandoverData data) {
        if (data != null && data.isShowSum != null) {
            return data.isShowSum == 1;
        }
        return stat.getIsShowSum() != null && stat.getIsShowSum() == 1;
    }

    /** Sum of the shown lines' amounts; the group's total when no line has one. */
    public static BigDecimal getTotalAmount(StaticsData stat, List<SubTypeStaticsData> rows) {
        BigDecimal total = null;
        for (SubTypeStaticsData row : rows) {
            if (row.getAmount() != null) {
                total = (total == null ? BigDecimal.ZERO : total).add(row.getAmount());
            }
        }
        return total != null ? total : stat.getTotalAmount();
    }

    /** Sum of the shown lines' counts; the group's total when no line has one. */
    public static Integer getTotalNumbers(StaticsData stat, List<SubTypeStaticsData> rows) {
        Integer total = null;
        for (SubTypeStaticsData row : rows) {
            if (row.getNumbers() != null) {
                total = (total == null ? 0 : total) + row.getNumbers();
            }
        }
        return total != null ? total : stat.getTotalNumber();
    }
}
