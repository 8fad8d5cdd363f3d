/*
 * One link row between a station uid and a product uid; both are primitive longs, so an unset one
 * reads as 0.
 */
package cn.leapad.valririo.sync.entity;

/**
 * Binds a product to a kitchen station.
 */
public class SyncRestaurantKdsStationProduct {
    private long stationUid;
    private long productUid;

    public long getStationUid() {
        return stationUid;
    }

    public void setStationUid(long stationUid) {
        this.stationUid = stationUid;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }
}
