/*
 * Sorts processes in ascending sortOrder. Equal sortOrder values compare as 0, so a stable sort
 * keeps their existing order.
 */
package cn.valririo.www.valririo_pos_android_new.main.food

import cn.leapad.valririo.sync.entity.SyncRestaurantKdsProcess

/** Orders processes by their sortOrder. */
class ProcessComparator : Comparator<SyncRestaurantKdsProcess> {
    override fun compare(a: SyncRestaurantKdsProcess, b: SyncRestaurantKdsProcess): Int = a.sortOrder.compareTo(b.sortOrder)
}
