package cn.valririo.www.valririo_pos_android_new.main.food

/** Tap-time snapshot of the process, slot and timeout, used by the delayed (3 s) completion. */
data class BatchState(val processUid: Long, val productMakeState: Int, val processTimeoutMin: Long)
