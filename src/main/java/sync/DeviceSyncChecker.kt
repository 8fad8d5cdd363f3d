package sync

import kitchen.SyncRestaurantKdsProcessDao

/** Whether this device holds the cloud data of the signed-in account. */
object DeviceSyncChecker {
    /** The cloud download after sign-in stores the processes; without them the device is out of sync. */
    @JvmStatic
    fun isInSync(): Boolean = SyncRestaurantKdsProcessDao.getInstance().queryList(null, null).isNotEmpty()
}
