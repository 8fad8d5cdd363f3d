package cn.valririo.www.valririo_pos_android_new.main.food

class HostStartPoller(private val activity: MainFoodActivity) : Runnable {
    override fun run() {
        // The count goes up before the check, so from zero the Nth run sees N.
        MainFoodActivity.setRetryCount(activity, MainFoodActivity.getRetryCount(activity) + 1)
        if (MainFoodActivity.getKitchenSettings(activity)?.isHostOnline() == true) {
            MainFoodActivity.setPrinting(activity, false)
            MainFoodActivity.reasonChanged(activity, "host_online")
            activity.runOnUiThread {
                MainFoodActivity.doKitchenRefresh(activity)
                activity.showToast("主机模式启动成功")
            }
            MainFoodActivity.setDelayedTask(activity, null)
            return
        }
        // Gives up without the success toast; from zero that is 15 runs spaced 200 ms apart, about
        // 3 s.
        if (MainFoodActivity.getRetryCount(activity) >= 15) {
            MainFoodActivity.setPrinting(activity, false)
            activity.runOnUiThread { MainFoodActivity.doKitchenRefresh(activity) }
            MainFoodActivity.setDelayedTask(activity, null)
            return
        }
        MainFoodActivity.getDelayHandler(activity).postDelayed(this, 200L)
    }
}
