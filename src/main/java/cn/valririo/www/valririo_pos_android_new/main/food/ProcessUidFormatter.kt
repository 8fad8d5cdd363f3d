/*
 * Renders a kitchen process as its uid in text, for example uid 42 gives "42".
 */
package cn.valririo.www.valririo_pos_android_new.main.food

import cn.leapad.valririo.sync.entity.SyncRestaurantKdsProcess

object ProcessUidFormatter : (SyncRestaurantKdsProcess) -> CharSequence? {
    override operator fun invoke(process: SyncRestaurantKdsProcess) = process.uid.toString()
}
