/*
 * Mutable holder of one kitchen process's settings: its identity and display order, a deletion
 * flag, three merge switches and an optional timeout, each behind a getter and setter pair.
 */
package cn.leapad.valririo.sync.entity;

/**
 * One kitchen process (工序) configured in the cloud.
 */
public class SyncRestaurantKdsProcess {
    private long uid;
    private String name;
    /**
     * Only stored here; this class neither sorts by it nor checks it.
     */
    private int sortOrder;
    /**
     * The deletion and merge flags are ints, not booleans; this class gives them no meaning beyond
     * storing them.
     */
    private int isDeleted;
    private int isMergeSameDish;
    private int isMergeDifTaste;
    private int isMergeEatInAndTakeAway;
    /**
     * Boxed, so null is a possible value distinct from 0; a caller unboxing it into an int must
     * handle null first.
     */
    private Integer defaultTimeoutMin;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(int isDeleted) {
        this.isDeleted = isDeleted;
    }

    public int getIsMergeSameDish() {
        return isMergeSameDish;
    }

    public void setIsMergeSameDish(int isMergeSameDish) {
        this.isMergeSameDish = isMergeSameDish;
    }

    public int getIsMergeDifTaste() {
        return isMergeDifTaste;
    }

    public void setIsMergeDifTaste(int isMergeDifTaste) {
        this.isMergeDifTaste = isMergeDifTaste;
    }

    public int getIsMergeEatInAndTakeAway() {
        return isMergeEatInAndTakeAway;
    }

    public void setIsMergeEatInAndTakeAway(int isMergeEatInAndTakeAway) {
        this.isMergeEatInAndTakeAway = isMergeEatInAndTakeAway;
    }

    public Integer getDefaultTimeoutMin() {
        return defaultTimeoutMin;
    }

    public void setDefaultTimeoutMin(Integer defaultTimeoutMin) {
        this.defaultTimeoutMin = defaultTimeoutMin;
    }
}
