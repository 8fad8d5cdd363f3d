/*
 * Holds one kitchen order's header fields with plain accessors, plus a productItems list that
 * starts empty. Three kinds of check read stored text. isReservationDeliveryOrder tests
 * reservationTime after trimming. isTimeOutWarnV2InFood parses datetime and compares the whole
 * minutes waited with a given limit. The two orderType checks compare with fixed literals. None of
 * these methods changes any field, and none of them reads productItems.
 */
package cn.valririo.www.mo.kdsV2Valririo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One kitchen order (a row of table kitchenOrder); orderType is "中餐" for store orders and "外卖" for take-out.
 * productItems is filled by the screens and not stored.
 */
public class KitchenOrderMo {
    private long uid;
    private long uniqueUid;
    private long markNo;
    private String numberName;
    private long tableUid;
    private String orderType;
    /**
     * Expected as yyyy-MM-dd HH:mm:ss text. isTimeOutWarnV2InFood parses it with that pattern and
     * the default locale, and a null value or text in another form makes that check false.
     */
    private String datetime;
    private String remarks;
    private int v2_state;
    private int isDine;
    private long orderId;
    private String reservationTime;
    private String orderNo;
    private String webOrderNo;
    private String daySeq;
    private String orderSource;
    private int state;
    private int payFlag;
    private boolean isSelfPickUp;
    private String warnMessage;
    private String deliveryTimeShow;
    private String uniqueAppId;
    private String kdsLocalName;
    private int orderState;
    /**
     * Starts as an empty ArrayList, so getProductItems is non-null on a new object.
     * setProductItems stores the given list itself, null included.
     */
    private List<KitchenProductItem> productItems = new ArrayList<>();

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getUniqueUid() {
        return uniqueUid;
    }

    public void setUniqueUid(long uniqueUid) {
        this.uniqueUid = uniqueUid;
    }

    public long getMarkNo() {
        return markNo;
    }

    public void setMarkNo(long markNo) {
        this.markNo = markNo;
    }

    public String getNumberName() {
        return numberName;
    }

    public void setNumberName(String numberName) {
        this.numberName = numberName;
    }

    public long getTableUid() {
        return tableUid;
    }

    public void setTableUid(long tableUid) {
        this.tableUid = tableUid;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public int getV2_state() {
        return v2_state;
    }

    public void setV2_state(int v2_state) {
        this.v2_state = v2_state;
    }

    public int getIsDine() {
        return isDine;
    }

    public void setIsDine(int isDine) {
        this.isDine = isDine;
    }

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public String getReservationTime() {
        return reservationTime;
    }

    public void setReservationTime(String reservationTime) {
        this.reservationTime = reservationTime;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getWebOrderNo() {
        return webOrderNo;
    }

    public void setWebOrderNo(String webOrderNo) {
        this.webOrderNo = webOrderNo;
    }

    public String getDaySeq() {
        return daySeq;
    }

    public void setDaySeq(String daySeq) {
        this.daySeq = daySeq;
    }

    public String getOrderSource() {
        return orderSource;
    }

    public void setOrderSource(String orderSource) {
        this.orderSource = orderSource;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getPayFlag() {
        return payFlag;
    }

    public void setPayFlag(int payFlag) {
        this.payFlag = payFlag;
    }

    public boolean isSelfPickUp() {
        return isSelfPickUp;
    }

    public void setSelfPickUp(boolean isSelfPickUp) {
        this.isSelfPickUp = isSelfPickUp;
    }

    public String getWarnMessage() {
        return warnMessage;
    }

    public void setWarnMessage(String warnMessage) {
        this.warnMessage = warnMessage;
    }

    public String getDeliveryTimeShow() {
        return deliveryTimeShow;
    }

    public void setDeliveryTimeShow(String deliveryTimeShow) {
        this.deliveryTimeShow = deliveryTimeShow;
    }

    public String getUniqueAppId() {
        return uniqueAppId;
    }

    public void setUniqueAppId(String uniqueAppId) {
        this.uniqueAppId = uniqueAppId;
    }

    public String getKdsLocalName() {
        return kdsLocalName;
    }

    public void setKdsLocalName(String kdsLocalName) {
        this.kdsLocalName = kdsLocalName;
    }

    public int getOrderState() {
        return orderState;
    }

    public void setOrderState(int orderState) {
        this.orderState = orderState;
    }

    public List<KitchenProductItem> getProductItems() {
        return productItems;
    }

    public void setProductItems(List<KitchenProductItem> productItems) {
        this.productItems = productItems;
    }

    public boolean isReservationDeliveryOrder() {
        // trim() makes a value of only spaces count as no reservation. The null test comes first,
        // so trim is never called on null.
        return reservationTime != null && reservationTime.trim().length() > 0;
    }

    /** True when the order has waited at least the given minutes since its datetime. */
    public boolean isTimeOutWarnV2InFood(long minutes) {
        try {
            // A new formatter is built on every call. A null datetime raises NullPointerException
            // here, which the catch below turns into false along with ParseException.
            Date start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(datetime);
            // Elapsed milliseconds divided by 60000 truncate to whole minutes. An order placed 9
            // min 40 s ago gives 9, which meets a limit of 9 but not 10. A datetime in the future
            // gives 0 or a negative count, and any limit of 0 or less is met by every parseable
            // past datetime.
            return (System.currentTimeMillis() - start.getTime()) / 60000L >= minutes;
        } catch (ParseException | NullPointerException e) {
            return false;
        }
    }

    public boolean isStoreOrderTypeV2() {
        // Both type checks call equals on the literal, so a null orderType gives false for each
        // instead of throwing. Any text other than the two literals also gives false for both.
        return "中餐".equals(orderType);
    }

    public boolean isTakeOutOrderTypeV2() {
        return "外卖".equals(orderType);
    }
}
