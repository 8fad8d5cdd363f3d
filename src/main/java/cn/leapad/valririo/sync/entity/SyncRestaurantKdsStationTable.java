/*
 * One link row between a station uid and a table uid; both are primitive longs, so an unset one
 * reads as 0.
 */
package cn.leapad.valririo.sync.entity;

/**
 * Binds a restaurant table to a kitchen station.
 */
public class SyncRestaurantKdsStationTable {
    private long stationUid;
    private long tableUid;

    public long getStationUid() {
        return stationUid;
    }

    public void setStationUid(long stationUid) {
        this.stationUid = stationUid;
    }

    public long getTableUid() {
        return tableUid;
    }

    public void setTableUid(long tableUid) {
        this.tableUid = tableUid;
    }
}
