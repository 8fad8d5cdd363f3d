package cn.valririo.www.hostclient.objects;

/**
 * State row of a restaurant table on the POS host; rowVersion guards concurrent changes.
 */
public class TableStatus {
    private long uid;
    private long tableUid;
    private long rowVersion;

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

    public long getRowVersion() {
        return rowVersion;
    }

    public void setRowVersion(long rowVersion) {
        this.rowVersion = rowVersion;
    }
}
