/*
 * Sends kitchen telemetry to the cloud. Every public method turns its arguments into name/value
 * pairs and calls post: through event for the REPORT_PATH events, or directly for send, which goes
 * to WEB_ORDER_STATE_PATH. post puts the event name first in an ordered map and logs that map as
 * JSON. It then lays the map over a copy of PayConstants.commonParams and hands it to ApiRequester
 * with the shared ignore callback, so callers get no result and any failure only reaches the log.
 */
package report

import api.PayConstants
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.http.vo.ApiRespondData
import com.google.gson.Gson
import http.ApiCallback
import http.ApiRequester
import logging.Logger

/**
 * Kitchen telemetry: each call builds one JSON event (event name + the named arguments), writes it to the
 * log and posts it to the cloud without blocking the caller. [send] posts a web order's kitchen state.
 */
object ProcessReport {
    /**
     * Relative path of every event sent through event; buildUrl joins it to PayConstants.baseUrl.
     */
    const val REPORT_PATH = "kds/report/event"
    /**
     * Used only by send.
     */
    const val WEB_ORDER_STATE_PATH = "kds/webOrder/updateKitchenState"

    /**
     * Renders the body only for the log line; the request itself receives the map.
     */
    private val gson = Gson()

    /**
     * One callback shared by all posts. Nothing is retried and no caller learns the outcome; the
     * outcome is only logged.
     */
    private val ignore = object : ApiCallback {
        override fun success(apiRespondData: ApiRespondData<*>) {
            // A reply that arrives but reports failure is logged with its error messages; a
            // successful reply leaves no trace.
            if (!apiRespondData.isSuccess) Logger.log("ProcessReport refused: " + apiRespondData.allErrorMessage)
        }

        // Errors are logged the same way, under a different prefix.
        override fun error(apiRespondData: ApiRespondData<*>) {
            Logger.log("ProcessReport failed: " + apiRespondData.allErrorMessage)
        }
    }

    /**
     * Example: event("orderBack", "orderUid" to 7, "count" to 2) builds the body {event=orderBack,
     * orderUid=7, count=2} in that order.
     */
    private fun post(path: String, event: String, vararg fields: Pair<String, Any?>) {
        // LinkedHashMap keeps insertion order, so the logged JSON lists event first, then the
        // fields in the order the caller passed them.
        val body = LinkedHashMap<String, Any?>()
        body["event"] = event
        // A repeated field name keeps the later value, and a field named event would replace the
        // event name.
        for ((name, value) in fields) body[name] = value
        // The line is logged before the request is made, so it appears even when sending fails.
        Logger.log("ProcessReport " + gson.toJson(body))
        // The common params go in first and the body is laid over them, so a body key of the same
        // name wins. This is a plain HashMap, so the order kept above holds only for the log.
        val params = HashMap<String, Any?>(PayConstants.commonParams)
        params.putAll(body)
        ApiRequester.request(PayConstants.buildUrl(PayConstants.baseUrl, path), ManagerApp.getInstance(), params, null, null, ignore)
    }

    /**
     * Every REPORT_PATH event goes through here; only send calls post with another path.
     */
    private fun event(event: String, vararg fields: Pair<String, Any?>) = post(REPORT_PATH, event, *fields)

    /**
     * One dish moving between process states. All twelve arguments go out unchanged, in the listed
     * order, under the names shown.
     */
    @JvmStatic
    fun reportProcess(
        orderUid: Any?, productUid: Any?, productName: Any?, qty: String?, unitName: Any?, processUid: Any?,
        processName: Any?, sourceState: Any?, targetState: Any?, itemDateTime: Any?, waitMinute: Any?, isDine: Any?,
    ) = event(
        "process", "orderUid" to orderUid, "productUid" to productUid, "productName" to productName, "qty" to qty,
        "unitName" to unitName, "processUid" to processUid, "processName" to processName, "sourceState" to sourceState,
        "targetState" to targetState, "itemDateTime" to itemDateTime, "waitMinute" to waitMinute, "isDine" to isDine,
    )

    /**
     * Same shape as reportProcess, but the keys are name, numberName, oldState, newState and
     * datetime, so the cloud receives a different field set.
     */
    @JvmStatic
    fun reportItemBack(
        orderUid: Any?, productUid: Any?, name: Any?, qty: String?, numberName: Any?, processUid: Any?,
        processName: Any?, oldState: Any?, newState: Any?, datetime: Any?, waitMinute: Any?, isDine: Any?,
    ) = event(
        "itemBack", "orderUid" to orderUid, "productUid" to productUid, "name" to name, "qty" to qty,
        "numberName" to numberName, "processUid" to processUid, "processName" to processName, "oldState" to oldState,
        "newState" to newState, "datetime" to datetime, "waitMinute" to waitMinute, "isDine" to isDine,
    )

    /**
     * Order-level event with count and no product fields.
     */
    @JvmStatic
    fun reportOrderBack(
        orderUid: Any?, numberName: Any?, processUid: Any?, processName: Any?, oldState: Any?, newState: Any?,
        count: Any?, datetime: Any?, isDine: Any?,
    ) = event(
        "orderBack", "orderUid" to orderUid, "numberName" to numberName, "processUid" to processUid,
        "processName" to processName, "oldState" to oldState, "newState" to newState, "count" to count,
        "datetime" to datetime, "isDine" to isDine,
    )

    /**
     * Adds isPrint, orderSource, isOvertime and maxWait to the orderBack fields. maxWait is a
     * non-null Long, unlike the other values.
     */
    @JvmStatic
    fun reportOrderComplete(
        orderUid: Any?, numberName: Any?, processUid: Any?, processName: Any?, oldState: Any?, newState: Any?,
        count: Any?, datetime: Any?, isPrint: Any?, isDine: Any?, orderSource: Any?, isOvertime: Any?, maxWait: Long,
    ) = event(
        "orderComplete", "orderUid" to orderUid, "numberName" to numberName, "processUid" to processUid,
        "processName" to processName, "oldState" to oldState, "newState" to newState, "count" to count,
        "datetime" to datetime, "isPrint" to isPrint, "isDine" to isDine, "orderSource" to orderSource,
        "isOvertime" to isOvertime, "maxWait" to maxWait,
    )

    /**
     * This method and reportProcessFinish share itemFinish and differ only in the event name. A
     * field added in itemFinish therefore reaches both events.
     */
    @JvmStatic
    fun reportItemComplete(
        orderUid: Any?, productUid: Any?, name: Any?, qty: String?, numberName: Any?, processUid: Any?,
        processName: Any?, oldState: Any?, newState: Any?, datetime: Any?, waitMinute: Any?, isOvertime: Any?,
        isQuick: Any?, isChase: Any?, isDine: Any?, orderSource: Any?, isMergedMain: Any?, source: String,
        isLastProcess: Boolean,
    ) = itemFinish(
        "itemComplete", orderUid, productUid, name, qty, numberName, processUid, processName, oldState, newState,
        datetime, waitMinute, isOvertime, isQuick, isChase, isDine, orderSource, isMergedMain, source, isLastProcess,
    )

    /**
     * Sends the same nineteen fields as itemComplete under the event name processFinish.
     */
    @JvmStatic
    fun reportProcessFinish(
        orderUid: Any?, productUid: Any?, name: Any?, qty: String?, numberName: Any?, processUid: Any?,
        processName: Any?, oldState: Any?, newState: Any?, datetime: Any?, waitMinute: Any?, isOvertime: Any?,
        isQuick: Any?, isChase: Any?, isDine: Any?, orderSource: Any?, isMergedMain: Any?, source: String,
        isLastProcess: Boolean,
    ) = itemFinish(
        "processFinish", orderUid, productUid, name, qty, numberName, processUid, processName, oldState, newState,
        datetime, waitMinute, isOvertime, isQuick, isChase, isDine, orderSource, isMergedMain, source, isLastProcess,
    )

    /**
     * Fields go out in parameter order. Only source and isLastProcess are non-null types.
     */
    private fun itemFinish(
        event: String, orderUid: Any?, productUid: Any?, name: Any?, qty: String?, numberName: Any?, processUid: Any?,
        processName: Any?, oldState: Any?, newState: Any?, datetime: Any?, waitMinute: Any?, isOvertime: Any?,
        isQuick: Any?, isChase: Any?, isDine: Any?, orderSource: Any?, isMergedMain: Any?, source: String,
        isLastProcess: Boolean,
    ) = event(
        event, "orderUid" to orderUid, "productUid" to productUid, "name" to name, "qty" to qty,
        "numberName" to numberName, "processUid" to processUid, "processName" to processName, "oldState" to oldState,
        "newState" to newState, "datetime" to datetime, "waitMinute" to waitMinute, "isOvertime" to isOvertime,
        "isQuick" to isQuick, "isChase" to isChase, "isDine" to isDine, "orderSource" to orderSource,
        "isMergedMain" to isMergedMain, "source" to source, "isLastProcess" to isLastProcess,
    )

    @JvmStatic
    @JvmOverloads
    fun reportStatus(
        sessionKey: Any?, foodOrderSourceMode: Any?, operateModel: Any?, dishDisplayMode: Any?, orderDisplayMode: Any?,
        lanSyncRole: Any?, isSyncActive: Any?, selectedStationUid: Any?, selectedStationName: Any?,
        selectedProcessUids: Any?, currentProcessUid: Any?, activeProcessName: Any?, isPartFinishPanelOpen: Any? = null,
    ) = event(
        "status", "sessionKey" to sessionKey, *settings(
            foodOrderSourceMode, operateModel, dishDisplayMode, orderDisplayMode, lanSyncRole, isSyncActive,
            selectedStationUid, selectedStationName, selectedProcessUids,
        ), "currentProcessUid" to currentProcessUid, "activeProcessName" to activeProcessName,
        "isPartFinishPanelOpen" to isPartFinishPanelOpen,
    )

    /**
     * Uses the same settings block as status, but the panel flag is named finishPanelShown and has
     * no default.
     */
    @JvmStatic
    fun startSession(
        sessionKey: Any?, foodOrderSourceMode: Any?, operateModel: Any?, dishDisplayMode: Any?, orderDisplayMode: Any?,
        lanSyncRole: Any?, isSyncActive: Any?, selectedStationUid: Any?, selectedStationName: Any?,
        selectedProcessUids: Any?, currentProcessUid: Any?, activeProcessName: Any?, finishPanelShown: Any?,
    ) = event(
        "sessionStart", "sessionKey" to sessionKey, *settings(
            foodOrderSourceMode, operateModel, dishDisplayMode, orderDisplayMode, lanSyncRole, isSyncActive,
            selectedStationUid, selectedStationName, selectedProcessUids,
        ), "currentProcessUid" to currentProcessUid, "activeProcessName" to activeProcessName,
        "finishPanelShown" to finishPanelShown,
    )

    /**
     * Adds durationSec right after sessionKey; the rest matches startSession.
     */
    @JvmStatic
    fun endSession(
        sessionKey: Any?, durationSec: Any?, foodOrderSourceMode: Any?, operateModel: Any?, dishDisplayMode: Any?,
        orderDisplayMode: Any?, lanSyncRole: Any?, isSyncActive: Any?, selectedStationUid: Any?,
        selectedStationName: Any?, selectedProcessUids: Any?, currentProcessUid: Any?, activeProcessName: Any?,
        finishPanelShown: Any?,
    ) = event(
        "sessionEnd", "sessionKey" to sessionKey, "durationSec" to durationSec, *settings(
            foodOrderSourceMode, operateModel, dishDisplayMode, orderDisplayMode, lanSyncRole, isSyncActive,
            selectedStationUid, selectedStationName, selectedProcessUids,
        ), "currentProcessUid" to currentProcessUid, "activeProcessName" to activeProcessName,
        "finishPanelShown" to finishPanelShown,
    )

    /**
     * Carries the settings block but no currentProcessUid or activeProcessName.
     */
    @JvmStatic
    fun uploadTransfer(
        sessionKey: Any?, fromProcessUid: Any?, fromProcessName: Any?, toProcessUid: Any?, toProcessName: Any?,
        foodOrderSourceMode: Any?, operateModel: Any?, dishDisplayMode: Any?, orderDisplayMode: Any?,
        lanSyncRole: Any?, isSyncActive: Any?, selectedStationUid: Any?, selectedStationName: Any?,
        selectedProcessUids: Any?, isPartFinishPanelOpen: Any?,
    ) = event(
        "transfer", "sessionKey" to sessionKey, "fromProcessUid" to fromProcessUid,
        "fromProcessName" to fromProcessName, "toProcessUid" to toProcessUid, "toProcessName" to toProcessName,
        *settings(
            foodOrderSourceMode, operateModel, dishDisplayMode, orderDisplayMode, lanSyncRole, isSyncActive,
            selectedStationUid, selectedStationName, selectedProcessUids,
        ), "isPartFinishPanelOpen" to isPartFinishPanelOpen,
    )

    /**
     * The nine setting pairs shared by the status, session and transfer events, spread with * so
     * they sit inline in the body. Only lanSyncRole is turned into its toString text, and a null
     * role stays null.
     */
    private fun settings(
        foodOrderSourceMode: Any?, operateModel: Any?, dishDisplayMode: Any?, orderDisplayMode: Any?,
        lanSyncRole: Any?, isSyncActive: Any?, selectedStationUid: Any?, selectedStationName: Any?,
        selectedProcessUids: Any?,
    ): Array<Pair<String, Any?>> = arrayOf(
        "foodOrderSourceMode" to foodOrderSourceMode, "operateModel" to operateModel,
        "dishDisplayMode" to dishDisplayMode, "orderDisplayMode" to orderDisplayMode,
        "lanSyncRole" to lanSyncRole?.toString(), "isSyncActive" to isSyncActive,
        "selectedStationUid" to selectedStationUid, "selectedStationName" to selectedStationName,
        "selectedProcessUids" to selectedProcessUids,
    )

    /** The web order's kitchen state to the cloud: -1 invalid, else the process slot it entered. */
    @JvmStatic
    fun send(orderUid: Long, noticeType: Int?, state: Int) = post(
        WEB_ORDER_STATE_PATH, "webOrderKitchenState", "orderUid" to orderUid, "noticeType" to noticeType,
        "state" to state,
    )

    /**
     * tableUid, status and voiceVersion are non-null types; the other values may go out as null.
     */
    @JvmStatic
    fun reportVoiceReminder(
        syncId: String?, uid: String?, tableUid: Long, type: String?, status: String, voiceVersion: Int,
        voiceDuplicate: Boolean?,
    ) = event(
        "voiceReminder", "syncId" to syncId, "uid" to uid, "tableUid" to tableUid, "type" to type, "status" to status,
        "voiceVersion" to voiceVersion, "voiceDuplicate" to voiceDuplicate,
    )
}
