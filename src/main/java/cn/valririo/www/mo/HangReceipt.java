/*
 * Keeps one hung order: its uid, datetime text, remark, products and the tables it sits on. Both
 * lists start empty, but the setters store whatever they are given, including null.
 */
package cn.valririo.www.mo;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.vo.SdkRestaurantTable;

/** One hang (kept) order of a table: when it was placed, its remark and products. */
public class HangReceipt {
    private long uid;
    private String datetime;
    private String remark;
    private List<Product> products = new ArrayList<>();
    /**
     * A list, so one hung order can cover several tables.
     */
    private List<SdkRestaurantTable> sdkRestaurantTables = new ArrayList<>();

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public List<Product> getProducts() {
        return products;
    }

    public void setProducts(List<Product> products) {
        this.products = products;
    }

    public List<SdkRestaurantTable> getSdkRestaurantTables() {
        return sdkRestaurantTables;
    }

    public void setSdkRestaurantTables(List<SdkRestaurantTable> sdkRestaurantTables) {
        this.sdkRestaurantTables = sdkRestaurantTables;
    }
}
