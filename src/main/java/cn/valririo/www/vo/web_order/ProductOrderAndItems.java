/*
 * Holds one web or take-out order and its item lines as a plain mutable bean: every field has a
 * getter and a setter. Two further getters expose the creation time and the item list under
 * shorter names. Both return the very same objects the main getters return, so either name may be
 * used.
 */
package cn.valririo.www.vo.web_order;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A web / take-out order with its items; datetime is createDateTime, items is orderItems.
 */
public class ProductOrderAndItems {
    private long uid;
    private long id;
    private int orderState;
    private int payFlag;
    private int reckonState;
    private int accountState;
    private int multiple;
    private Date createDateTime;
    /**
     * Starts as an empty list, so a new order reports no items instead of null; only
     * setOrderItems(null) can make it null.
     */
    private List<Item> orderItems = new ArrayList<>();
    private String daySeq;
    private String reservationTimeStr;
    private String orderNo;
    private String webOrderNo;
    private String orderSource;
    private String comment;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getOrderState() {
        return orderState;
    }

    public void setOrderState(int orderState) {
        this.orderState = orderState;
    }

    public int getPayFlag() {
        return payFlag;
    }

    public void setPayFlag(int payFlag) {
        this.payFlag = payFlag;
    }

    public int getReckonState() {
        return reckonState;
    }

    public void setReckonState(int reckonState) {
        this.reckonState = reckonState;
    }

    public int getAccountState() {
        return accountState;
    }

    public void setAccountState(int accountState) {
        this.accountState = accountState;
    }

    public int getMultiple() {
        return multiple;
    }

    public void setMultiple(int multiple) {
        this.multiple = multiple;
    }

    public Date getCreateDateTime() {
        return createDateTime;
    }

    public void setCreateDateTime(Date createDateTime) {
        this.createDateTime = createDateTime;
    }

    /**
     * Hands out the held list itself, so items a caller adds or removes through it change this
     * order directly.
     */
    public List<Item> getOrderItems() {
        return orderItems;
    }

    /**
     * Keeps the given list without copying it; later changes the caller makes to that list show up
     * in this order.
     */
    public void setOrderItems(List<Item> orderItems) {
        this.orderItems = orderItems;
    }

    public String getDaySeq() {
        return daySeq;
    }

    public void setDaySeq(String daySeq) {
        this.daySeq = daySeq;
    }

    public String getReservationTimeStr() {
        return reservationTimeStr;
    }

    public void setReservationTimeStr(String reservationTimeStr) {
        this.reservationTimeStr = reservationTimeStr;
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

    public String getOrderSource() {
        return orderSource;
    }

    public void setOrderSource(String orderSource) {
        this.orderSource = orderSource;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * Returns the same Date object as getCreateDateTime, so both names stay in step after
     * setCreateDateTime.
     */
    public Date getDatetime() {
        return createDateTime;
    }

    /**
     * Returns the same list as getOrderItems; a setOrderItems call changes what both of them
     * return.
     */
    public List<Item> getItems() {
        return orderItems;
    }
}
