package cn.valririo.www.hostclient.communication

import cn.valririo.www.hostclient.objects.DishesStatus
import com.google.gson.JsonArray
import com.google.gson.JsonObject

/** Sends the dish-status command of a pending order's items to the POS host. */
class DishesStatusSender {

    /** The row versions are those last read; the host refuses the command when they are stale. */
    fun updateDishesStatus(
        tag: String,
        tableStatusUid: Long,
        tableStatusRowVersion: Long,
        pendingOrderUid: Long,
        pendingOrderRowVersion: Long,
        itemUids: List<Long>,
        status: DishesStatus
    ): Boolean {
        val command = JsonObject()
        command.addProperty("type", "updateDishesStatus")
        command.addProperty("tag", tag)
        command.addProperty("tableStatusUid", tableStatusUid)
        command.addProperty("tableStatusRowVersion", tableStatusRowVersion)
        command.addProperty("pendingOrderUid", pendingOrderUid)
        command.addProperty("pendingOrderRowVersion", pendingOrderRowVersion)
        command.add("itemUids", JsonArray().apply { itemUids.forEach { add(it) } })
        command.addProperty("dishesStatus", status.name)
        return HostClientConnection.send(command)
    }
}
