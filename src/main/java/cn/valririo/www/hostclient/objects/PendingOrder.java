/*
 * Holds one pending order as sent by the host and stored by PendingOrderDao. The connection stores
 * orders with their items, which it writes to a separate table, and replaces an order's items by
 * its uid. getDateTime derives a Date from the text of createdDateTime on each call.
 */
package cn.valririo.www.hostclient.objects;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A POS pending order (挂单) of a table; createdDateTime is "yyyy-MM-dd HH:mm:ss", dateTime the same instant.
 */
public class PendingOrder {
    private long uid;
    private long tableUid;
    private long tableStatusUid;
    /**
     * Part of the row version checking the host applies to commands.
     */
    private long rowVersion;
    /**
     * Starts empty, but Gson sets null when the JSON has an explicit null, so readers use orEmpty.
     */
    private List<PendingOrderItem> items = new ArrayList<>();
    /**
     * The same holds for this default: a missing member keeps "", an explicit null does not.
     */
    private String remark = "";
    private String createdDateTime;
    private String reservationTime;
    private boolean isSelfPickUpOrder;
    private String extensionCode;
    private DeliveryType deliveryType;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getTableUid() {
        return tableUid;
    }

    public void setTableUid(long tableUid) {
        this.tableUid = tableUid;
    }

    public long getTableStatusUid() {
        return tableStatusUid;
    }

    public void setTableStatusUid(long tableStatusUid) {
        this.tableStatusUid = tableStatusUid;
    }

    public long getRowVersion() {
        return rowVersion;
    }

    public void setRowVersion(long rowVersion) {
        this.rowVersion = rowVersion;
    }

    public List<PendingOrderItem> getItems() {
        return items;
    }

    public void setItems(List<PendingOrderItem> items) {
        this.items = items;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getCreatedDateTime() {
        return createdDateTime;
    }

    public void setCreatedDateTime(String createdDateTime) {
        this.createdDateTime = createdDateTime;
    }

    public String getReservationTime() {
        return reservationTime;
    }

    public void setReservationTime(String reservationTime) {
        this.reservationTime = reservationTime;
    }

    public boolean isSelfPickUpOrder() {
        return isSelfPickUpOrder;
    }

    public void setSelfPickUpOrder(boolean isSelfPickUpOrder) {
        this.isSelfPickUpOrder = isSelfPickUpOrder;
    }

    public String getExtensionCode() {
        return extensionCode;
    }

    public void setExtensionCode(String extensionCode) {
        this.extensionCode = extensionCode;
    }

    public DeliveryType getDeliveryType() {
        return deliveryType;
    }

    public void setDeliveryType(DeliveryType deliveryType) {
        this.deliveryType = deliveryType;
    }

    /**
     * Returns null for a null or unparseable string, such as a time-only "12:30". parse reads only
     * a matching prefix, so trailing text is ignored, and it uses the default time zone.
     */
    public Date getDateTime() {
        try {
            // A new formatter per call, because SimpleDateFormat holds state and is not safe to
            // share across threads.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(createdDateTime);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }
}
