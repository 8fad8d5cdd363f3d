/*
 * Builds a flow-out return notification from a sync definition item by reading its assign and
 * condition expressions for uid, company, datetime and items values, any of which may arrive
 * wrapped in several layers of JSON string quoting. If those fields give no positive uid, it tries
 * to read a whole notify as JSON from an assign expression's serialized parameter and returns that
 * instead. Failing that, it derives a uid from a digest of the collected content, then fills the
 * current time and an empty item list. The parse method ignores the receiver's own fields and
 * returns either a fresh object or the one parsed from JSON.
 */
package cn.valririo.www.vo.notification;

import android.text.TextUtils;

import cn.leapad.valririo.sync.SyncDefinitionItem;
import cn.leapad.valririo.sync.query.Expression;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.DigestUtils;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.util.GsonUtils;

import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import datetime.DateTimeUtils;

/**
 * Serializable holder that getNotifyByJson also fills reflectively through Gson, so renaming a
 * field can change which JSON key fills it.
 */
public class FlowOutReturnNotify implements Serializable {

    /**
     * A value of zero or below is treated as "no uid yet" by the parse method.
     */
    private long uid;
    private String company;
    private String datetime;
    private List<FlowOutReturnNotifyItem> items;

    /**
     * defineItem must not be null, since its assign expressions are read without a check; the
     * instance this is called on is never read or changed.
     */
    public FlowOutReturnNotify parseFlowOutReturnNotify(SyncDefinitionItem defineItem) {
        FlowOutReturnNotify notify = new FlowOutReturnNotify();
        List<Expression> candidateExpressions = new ArrayList<>();

        // Assign expressions are queued before condition expressions, so for a repeated field the
        // later one wins when it parses: assign uid=5 followed by condition uid=7 yields 7.
        if (ListUtil.isNotEmpty(defineItem.getAssignExpressions())) {
            candidateExpressions.addAll(defineItem.getAssignExpressions());
        }

        if (defineItem.getCondition() != null && ListUtil.isNotEmpty(defineItem.getCondition().getConditionExpressions())) {
            candidateExpressions.addAll(defineItem.getCondition().getConditionExpressions());
        }

        for (Expression expression : candidateExpressions) {
            if (expression == null || expression.getField() == null) {
                continue;
            }

            String fieldName = expression.getField().getName();
            if (TextUtils.isEmpty(fieldName)) {
                continue;
            }

            // Matching is case-insensitive on "id" or "uid"; a value that is not a plain integer
            // leaves any earlier uid in place.
            if ("id".equalsIgnoreCase(fieldName) || "uid".equalsIgnoreCase(fieldName)) {
                Long uidValue = getExpressionLong(expression);
                if (uidValue != null) {
                    notify.setUid(uidValue);
                }
                continue;
            }

            if ("company".equalsIgnoreCase(fieldName)) {
                String companyValue = normalizePlainValue(getExpressionString(expression));
                if (companyValue != null) {
                    notify.setCompany(companyValue);
                }
                continue;
            }

            // The value is unquoted first, then handed to DateTimeUtils.format before being
            // stored.
            if ("dateTime".equalsIgnoreCase(fieldName) || "datetime".equalsIgnoreCase(fieldName)) {
                String dateTimeValue = normalizePlainValue(getExpressionString(expression));
                if (dateTimeValue != null) {
                    notify.setDatetime(DateTimeUtils.format(dateTimeValue));
                }
                continue;
            }

            if ("items".equalsIgnoreCase(fieldName)) {
                // getNotifyItems never returns null, so a later items expression that fails to
                // parse replaces earlier items with an empty list.
                notify.setItems(getNotifyItems(expression));
            }
        }

        // Fall back to a whole notify serialized as JSON in one of the assign expressions
        if (notify.getUid() <= 0 && ListUtil.isNotEmpty(defineItem.getAssignExpressions())) {
            // The first JSON notify with a positive uid is returned as is, discarding company,
            // datetime and items gathered from the expressions above.
            for (Expression expression : defineItem.getAssignExpressions()) {
                String rawJson = expression == null ? null : expression.getSerializedParameter();
                if (TextUtils.isEmpty(rawJson)) {
                    continue;
                }

                FlowOutReturnNotify parsed = getNotifyByJson(rawJson);
                if (parsed != null && parsed.getUid() > 0) {
                    if (TextUtils.isEmpty(parsed.getDatetime())) {
                        // Without a datetime in the JSON, the current time is used, as below.
                        parsed.setDatetime(DateUtil.now());
                    } else {
                        parsed.setDatetime(DateTimeUtils.format(parsed.getDatetime()));
                    }
                    // Items are not defaulted on this path, so a JSON notify without items comes
                    // back with a null list.
                    return parsed;
                }
            }
        }

        // The uid is derived before the datetime is defaulted, so a missing datetime enters the
        // hash as null rather than the current time; swapping these steps would give a different
        // uid on every call.
        if (notify.getUid() <= 0) {
            notify.setUid(buildLocalNotifyUid(defineItem, notify));
        }

        if (TextUtils.isEmpty(notify.getDatetime())) {
            notify.setDatetime(DateUtil.now());
        }

        if (notify.getItems() == null) {
            notify.setItems(new ArrayList<FlowOutReturnNotifyItem>());
        }

        return notify;
    }

    /**
     * Tries the raw parameter, then the final parameter, then the serialized text, moving on when
     * a source is null or does not parse. Non-string objects are first re-serialized to JSON, and
     * exceptions are swallowed so that the next source is tried.
     */
    private List<FlowOutReturnNotifyItem> getNotifyItems(Expression expression) {
        Object parameter = expression.getParameter();
        if (parameter != null) {
            try {
                List<FlowOutReturnNotifyItem> notifyItemList = parseNotifyItemsFromString(parameter instanceof String ? (String) parameter : GsonUtils.toJson(parameter));
                if (notifyItemList != null) {
                    return notifyItemList;
                }
            } catch (Exception e) {

            }
        }

        Object finalParameter = expression.getFinalParameter();
        if (finalParameter != null) {
            try {
                List<FlowOutReturnNotifyItem> notifyItemList = parseNotifyItemsFromString(finalParameter instanceof String ? (String) finalParameter : GsonUtils.toJson(finalParameter));
                if (notifyItemList != null) {
                    return notifyItemList;
                }
            } catch (Exception e) {

            }
        }

        String serializedParameter = expression.getSerializedParameter();
        if (!TextUtils.isEmpty(serializedParameter)) {
            List<FlowOutReturnNotifyItem> notifyItemList = parseNotifyItemsFromString(serializedParameter);
            if (notifyItemList != null) {
                return notifyItemList;
            }
        }

        return new ArrayList<>();
    }

    /**
     * Does not unquote, so text like "12" in quotes, or "12.0" from a number object, gives null
     * rather than 12.
     */
    private Long getExpressionLong(Expression expression) {
        String rawValue = getExpressionString(expression);
        if (TextUtils.isEmpty(rawValue)) {
            return null;
        }

        try {
            return Long.parseLong(rawValue);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the first non-null of parameter, final parameter and serialized parameter; objects
     * are turned into text with String.valueOf, not JSON.
     */
    private String getExpressionString(Expression expression) {
        if (expression == null) {
            return null;
        }

        Object parameter = expression.getParameter();
        if (parameter != null) {
            return String.valueOf(parameter);
        }

        Object finalParameter = expression.getFinalParameter();
        if (finalParameter != null) {
            return String.valueOf(finalParameter);
        }

        return expression.getSerializedParameter();
    }

    // Unwraps up to four levels of JSON string quoting, then strips leftover quotes and escapes
    private String normalizePlainValue(String rawValue) {
        if (TextUtils.isEmpty(rawValue)) {
            return rawValue;
        }

        String value = rawValue.trim();
        for (int i = 0; i < 4; i++) {
            if (value.startsWith("\"") && value.endsWith("\"")) {
                try {
                    String parsed = GsonUtils.fromJson(value, String.class);
                    if (!TextUtils.isEmpty(parsed) && !TextUtils.equals(parsed, value)) {
                        value = parsed;
                        continue;
                    }
                } catch (Exception e) {

                }
            }

            break;
        }

        // Strips one remaining quote pair when the loop stopped early, such as after four rounds
        // or when Gson rejected the text; the length check keeps a lone quote character from
        // reaching substring with an end index of 0.
        if (value.startsWith("\"") && value.endsWith("\"") && value.length() >= 2) {
            value = value.substring(1, value.length() - 1);
        }

        // Unescapes any escaped quotes still left inside the value.
        if (value.contains("\\\"")) {
            value = value.replace("\\\"", "\"");
        }

        return value;
    }

    /**
     * Returns null rather than an empty list when nothing parses, which is the signal
     * getNotifyItems uses to try its next source.
     */
    private List<FlowOutReturnNotifyItem> parseNotifyItemsFromString(String rawValue) {
        if (TextUtils.isEmpty(rawValue)) {
            return null;
        }

        Type listType = new TypeToken<List<FlowOutReturnNotifyItem>>() {
        }.getType();

        // The list may arrive as JSON nested inside up to four layers of JSON strings
        String value = rawValue;
        // Each round first tries the text as a list, then unwraps one string layer. For example,
        // "[{\"barcode\":\"1\"}]" fails as a list, unwraps to [{"barcode":"1"}], and parses on the
        // second round.
        for (int i = 0; i < 4 && !TextUtils.isEmpty(value); i++) {
            try {
                List<FlowOutReturnNotifyItem> parsed = GsonUtils.getGson().fromJson(value, listType);
                if (parsed != null) {
                    return parsed;
                }
            } catch (Exception e) {

            }

            try {
                String nested = GsonUtils.fromJson(value, String.class);
                if (!TextUtils.isEmpty(nested) && !TextUtils.equals(nested, value)) {
                    value = nested;
                    continue;
                }
            } catch (Exception e) {

            }

            break;
        }

        // The last attempt starts again from the original text and uses the looser quote and
        // escape cleanup, for input that the strict JSON unwrapping rejected.
        value = normalizePlainValue(rawValue);
        if (!TextUtils.isEmpty(value)) {
            try {
                List<FlowOutReturnNotifyItem> parsed = GsonUtils.getGson().fromJson(value, listType);
                if (parsed != null) {
                    return parsed;
                }
            } catch (Exception e) {

            }
        }
        return null;
    }

    /**
     * Tries the text as an object first, then as a JSON string holding an object. The second path
     * returns without checking the uid, which the caller checks instead.
     */
    private FlowOutReturnNotify getNotifyByJson(String rawJson) {
        if (TextUtils.isEmpty(rawJson)) {
            return null;
        }

        try {
            FlowOutReturnNotify notify = GsonUtils.fromJson(rawJson, FlowOutReturnNotify.class);
            if (notify != null && notify.getUid() > 0) {
                return notify;
            }
        } catch (Exception e) {

        }

        try {
            String nestedJson = GsonUtils.fromJson(rawJson, String.class);
            if (!TextUtils.isEmpty(nestedJson)) {
                return GsonUtils.fromJson(nestedJson, FlowOutReturnNotify.class);
            }
        } catch (Exception e) {

        }

        return null;
    }

    // Derives a stable uid from the notify content when none was supplied
    private long buildLocalNotifyUid(SyncDefinitionItem defineItem, FlowOutReturnNotify notify) {
        StringBuilder sb = new StringBuilder(256);

        sb.append("SyncStockFlowOutReturnNotify|");
        sb.append(notify.getCompany());
        sb.append('|');
        sb.append(notify.getDatetime());
        sb.append('|');
        sb.append(GsonUtils.toJson(notify.getItems()));
        sb.append('|');

        if (defineItem != null) {
            if (ListUtil.isNotEmpty(defineItem.getAssignExpressions())) {
                for (Expression expression : defineItem.getAssignExpressions()) {
                    if (expression == null || expression.getField() == null) {
                        continue;
                    }
                    sb.append(expression.getField().getName());
                    sb.append('=');
                    sb.append(expression.getSerializedParameter());
                    sb.append(';');
                }
            }

            if (defineItem.getCondition() != null && ListUtil.isNotEmpty(defineItem.getCondition().getConditionExpressions())) {
                for (Expression expression : defineItem.getCondition().getConditionExpressions()) {
                    if (expression == null || expression.getField() == null) {
                        continue;
                    }
                    sb.append("cond:");
                    sb.append(expression.getField().getName());
                    sb.append('=');
                    sb.append(expression.getSerializedParameter());
                    sb.append(';');
                }
            }
        }

        String payload = sb.toString();
        try {
            String digest = DigestUtils.digest(payload);
            // Fifteen hex digits hold at most 60 bits, so parsing cannot overflow a long and never
            // gives a negative value; a result of zero is rejected. For example, a digest starting
            // "000000000000001" gives 1. A digest that is not hex throws and falls through to the
            // hash below.
            if (!TextUtils.isEmpty(digest) && digest.length() >= 15) {
                long hashUid = Long.parseLong(digest.substring(0, 15), 16);
                if (hashUid > 0) {
                    return hashUid;
                }
            }
        } catch (Exception e) {

        }

        // The int hash is widened and incremented, so a hash of 0 becomes 1 and -5 becomes 6.
        return Math.abs(payload.hashCode()) + 1L;
    }

    public long getUid() {
        return uid;
    }

    public String getCompany() {
        return company;
    }

    public String getDatetime() {
        return datetime;
    }

    public List<FlowOutReturnNotifyItem> getItems() {
        return items;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public void setItems(List<FlowOutReturnNotifyItem> items) {
        this.items = items;
    }

    /**
     * One list entry, filled by Gson from the items JSON; productUid is a boxed Long, so it stays
     * null when the key is absent.
     */
    public static class FlowOutReturnNotifyItem implements Serializable {
        private String barcode;
        private BigDecimal originalQuantity;
        private String productName;
        private Long productUid;
        private BigDecimal updateStock;

        public String getBarcode() {
            return barcode;
        }

        public BigDecimal getOriginalQuantity() {
            return originalQuantity;
        }

        public String getProductName() {
            return productName;
        }

        public Long getProductUid() {
            return productUid;
        }

        public BigDecimal getUpdateStock() {
            return updateStock;
        }

        public void setBarcode(String barcode) {
            this.barcode = barcode;
        }

        public void setOriginalQuantity(BigDecimal originalQuantity) {
            this.originalQuantity = originalQuantity;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public void setProductUid(Long productUid) {
            this.productUid = productUid;
        }

        public void setUpdateStock(BigDecimal updateStock) {
            this.updateStock = updateStock;
        }
    }
}
