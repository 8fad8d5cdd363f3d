package notice

import cn.valririo.www.hostclient.communication.entity.ForwardBody
import cn.valririo.www.hostclient.communication.entity.NotifyInformation
import java.util.concurrent.CopyOnWriteArrayList

/** Hands the POS notices (new notices and forwarded web-order notices) to the screens listening. */
object NoticeCenter {
    interface Listener {
        fun onNotice(notifyInformation: NotifyInformation)
    }

    private val listeners = CopyOnWriteArrayList<Listener>()

    fun addListener(listener: Listener) {
        listeners.addIfAbsent(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    fun notifyListeners(notifyInformation: NotifyInformation) {
        listeners.forEach { it.onNotice(notifyInformation) }
    }

    /** The web order uid that a forwarded notice carries. */
    fun getOrderUid(body: ForwardBody?): Long? = body?.uid
}
