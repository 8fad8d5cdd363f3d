package kitchen

object KitchenStateChecker {
    /** True when a tap needs the 3-s confirm window: finish type 1, countdown on, not the finish panel. */
    @JvmStatic
    fun check(type: Int, countdownEnabled: Boolean, mainMode: Boolean): Boolean = type == 1 && countdownEnabled && !mainMode
}
