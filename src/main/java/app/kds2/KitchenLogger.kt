/*
 * Stores each kitchen order message as a SdkKitchenLog row with a fresh uid, the current date
 * string and a handled flag, inserting it at once into TableKitchenLog.
 */
package app.kds2

import cn.valririo.www.mo.kdsV2Valririo.DateUtils
import cn.valririo.www.mo.kdsV2Valririo.SdkKitchenLog
import cn.valririo.www.util.DecimalFormatUtil
import kitchen.TableKitchenLog

class KitchenLogger {

    companion object KitchenLogWriter {

        /**
         * Lets Java callers write KitchenLogger.logKitchenOrder directly.
         */
        @JvmStatic
        fun logKitchenOrder(handleResult: Boolean, kitchenOrderJsonStr: String) {
            val sdkKitchenLog = SdkKitchenLog()
            sdkKitchenLog.uid = DecimalFormatUtil.generateUid()
            sdkKitchenLog.dateTime = DateUtils.getCurrentDateStr()
            sdkKitchenLog.msg = kitchenOrderJsonStr
            // True is stored as 1 and false as 0.
            sdkKitchenLog.handleResult = if (handleResult) 1 else 0

            TableKitchenLog.instance.insert(sdkKitchenLog)
        }

    }
}
