/*
 * Backs up the app's option preferences, local user printers, label printers and RPS rows to
 * account-named files with Java object serialization, and restores them. backupAll writes the
 * preference map first and saves the table lists only after that succeeds. restoreAll needs a
 * non-empty preference backup, merges it into the preferences, inserts each saved row through the
 * restorer objects, then reloads the PrinterConfig lists from the DAOs. Keys in keepKeys keep
 * their device values through a restore, and savePreferences clears every other option. Quick cash
 * products have a separate backup and restore pair.
 */
package cn.valririo.www.util

import android.content.Context
import android.content.SharedPreferences
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.mo.LocalUserPrinter
import cn.valririo.www.vo.SdkQuickCashProduct
import cn.valririo.www.vo.SdkUserLabelPrinter
import config.AppConfig
import config.CategoryConfig
import config.PrinterConfig
import app.kds.AppPreferences
import app.kds.KdsPaths
import kitchen.LocalUserPrinterDao
import kitchen.RpsDao
import kitchen.SdkQuickCashProductDao
import kitchen.SdkUserLabelPrinterDao
import logging.Logger
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

/**
 * Like the other path values below, this is built once when the file's top-level properties are
 * initialised, so it keeps the account current at that moment; e.g. basePath "/k/" and account
 * "a1" give "/k/a1_sp".
 */
private val spBackupPath = KdsPaths.basePath + AppConfig.accountInfo.account + "_sp"

// Preference keys that are kept on this device and never overwritten by a restore
private val keepKeys = listOf(
        "account_login_time",
        "clerk_last",
        "clerk_serial",
        "demoAccount",
        "dispatch_configs",
        "firstCashierLogin",
        "industryCode",
        "last_sdkcashier",
        "LocalDeviceUid",
        "needSyncVersion",
        "newWsHost",
        "newWsPort",
        "nextQueryStartTime",
        "oldVersion",
        "osVersion",
        "sdkConfiguration",
        "push_datetime",
        "sdkUser",
        "sdkUserOption",
        "sync_accessToken",
        "sync_accessTokenExpire",
        "sync_account",
        "sync_datetime",
        "sync_isMaster",
        "sync_password",
        "sync_refreshToken",
        "sync_userId",
        "FaceDetectTotalCnt",
        "MaxSizeOfQuerySyncByEntityKeys",
        "isChildStore",
        "FaceDetectUsedCnt",
        "FaceDetectedCnt",
        "targetDensityDpi",
        "sync_accessTokenExpiresAt",
        "query_sync_datetime",
        "ImageRecognitionRemainingTimes",
        "WxInvokeToken",
        "localStockTakingPlan",
        "labelPrintTail",
        "InvoicePosNo",
        "KitchenPrintCustomer",
        "ScaleContinueMode",
        "is_need_print_barcode",
        "XmsmkWhiteListUpdateTime",
        "PostBackKey",
        "sync_refreshToken",
        "store_info",
        "store_phone",
        "sync_password",
        "store_name",
        "InvoiceBranchNo",
        "BookInvoiceNumbers",
        "InvoicePid",
        "InvoiceSequenceNumber",
        "splashUrl",
        "splashStartTime",
        "splashEndTime",
        "splashWebUrl",
        "domain",
        "lastQueueDate",
        "isNewVersion",
        "UnionPayNo",
        "worldPayLaneIDSetting",
        "worldPayTicketNumber",
        "ImageRecognitionRemainingTimes",
        "TodayMenuValue",
        "XmsmkUseTime",
        "xmsmkLimitAmount",
        "FjInvoiceCertiPath",
        "FjInvoiceCertPwd",
        "FjInvoiceCertPAC",
        "FjInvoiceTaxAuthParams",
        "localStockTakingPlan",
        "hysWeeBoPay",
        "hysWeeBoPayMasterEnable",
        "hysWeeBoPayGrabPayEnable",
        "hysWeeBoPayPayNowEnable",
        "hysWeeBoPayWechatPayEnable",
        "hysWeeBoPayAliPayEnable",
        "hysWeeBoPayEzlinkEnable",
        "hysWeeBoPaySingtelDashEnable",
        "hysWeeBoPayNetsFlashEnable",
)

/**
 * Returns true when the preference file was written; the three table backups run only after that,
 * and their results do not change the return value.
 */
fun backupAll() =
        File(spBackupPath).let { sp ->
            if (sp.exists()) sp.delete()
            if (sp.createNewFile() && writePreferences(sp)) {
                backupLocalUserPrinters()
                backupLabelPrinters()
                // An empty RPS table leaves no _rps file, so restoreAll skips RPS rows.
                saveListToFile(RpsDao.instance.searchDatas(null, null), rpsBackupPath)
                true
            } else false
        }


/**
 * A zero-length file, such as one left by a failed write, counts as no backup.
 */
fun hasBackup(): Boolean {
    val file = File(spBackupPath)
    return (file.exists() && file.isFile && file.length() > 0)
}

fun restoreAll(): Boolean {

    // Preferences are restored first; if that fails, no table is touched and false is returned.
    return if (hasBackup() && restorePreferences(File(spBackupPath))) {

        // Rows are inserted without clearing the tables first, and a missing list file is skipped.
        forEachInFile<LocalUserPrinter>(localUserBackupPath, LocalUserPrinterRestorer)

        forEachInFile<SdkUserLabelPrinter>(labelPrinterBackupPath, SdkUserLabelPrinterRestorer)

        forEachInFile(rpsBackupPath, RpsRestorer)

        // Reloads the cached printer lists so the in-memory config matches the rows just inserted.
        PrinterConfig.kitchenPrinters = LocalUserPrinterDao.getInstance().queryKitchenPrinters()
        PrinterConfig.otherPrinters = LocalUserPrinterDao.getInstance().queryOtherPrinters()
        PrinterConfig.labelPrinters = SdkUserLabelPrinterDao.getInstance().searchDatas(null, null)
        PrinterConfig.rpsList = RpsDao.instance.searchDatas(null, null)

        true
    } else false
}

/**
 * Resets the options file: the kept keys are copied out, the whole file is cleared, and only those
 * keys are written back; e.g. with stored keys domain and theme, only domain remains.
 */
fun savePreferences() {

    val prefs = mutableMapOf<String, Any?>()
    val oldPrefs = ManagerApp.getInstance().getSharedPreferences("valririo.options", Context.MODE_PRIVATE)
    val prefsMap = oldPrefs.all
    for ((key, value) in prefsMap) {
        if (keepKeys.contains(key)) {
            prefs[key] = value
        }
    }
    CategoryConfig.clearOptions()
    CategoryConfig.clearCache()

    // The editor applies clear() before its puts at commit, whatever the call order, so only the
    // kept values survive.
    val prefEdit = ManagerApp.getInstance().getSharedPreferences("valririo.options", Context.MODE_PRIVATE).edit().clear()
    for ((key, value) in prefs) {
        putPreferenceValue(value, prefEdit, key)
    }
    prefEdit.commit()

    AppPreferences.setOptionFlag(false)

    PrinterConfig.kitchenPrinters = LocalUserPrinterDao.getInstance().queryKitchenPrinters()
    PrinterConfig.otherPrinters = LocalUserPrinterDao.getInstance().queryOtherPrinters()
    PrinterConfig.labelPrinters = SdkUserLabelPrinterDao.getInstance().searchDatas(null, null)
    PrinterConfig.rpsList = RpsDao.instance.searchDatas(null, null)
}

/**
 * Serialises the whole preferences map as one object. The true return inside try still passes
 * through finally, which flushes and closes the stream first.
 */
private fun writePreferences(dst: File): Boolean {
    var output: ObjectOutputStream? = null
    try {
        output = ObjectOutputStream(FileOutputStream(dst))
        val pref = ManagerApp.getInstance().getSharedPreferences("valririo.options", Context.MODE_PRIVATE)
        output.writeObject(pref.all)
        return true
    } catch (e: FileNotFoundException) {
        e.printStackTrace()
    } catch (e: IOException) {
        e.printStackTrace()
    } finally {
        try {
            output?.flush()
            output?.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    return false
}

/**
 * Merges the saved map into the current preferences without clearing them, so keys absent from the
 * backup keep their values. Keys in keepKeys or starting with SKIP_ are never overwritten; e.g. a
 * saved sync_userId is ignored.
 */
private fun restorePreferences(src: File): Boolean {
    var input: ObjectInputStream? = null
    try {
        input = ObjectInputStream(FileInputStream(src))
        val prefEdit = ManagerApp.getInstance().getSharedPreferences("valririo.options", Context.MODE_PRIVATE).edit()
        // The file must hold the single map written by writePreferences; a missing class raises
        // ClassNotFoundException, which is caught below, and false is returned.
        val entries = input.readObject() as Map<*, *>
        for ((entryKey, value) in entries) {
            val key = entryKey as String
            Logger.i("key = $key")
            if (keepKeys.contains(key) || key.startsWith("SKIP_")) continue
            putPreferenceValue(value, prefEdit, key)
        }
        prefEdit.commit()
        return true
    } catch (e: FileNotFoundException) {
        e.printStackTrace()
    } catch (e: IOException) {
        e.printStackTrace()
    } catch (e: ClassNotFoundException) {
        e.printStackTrace()
    } finally {
        try {
            input?.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    return false
}

/**
 * Writes only Boolean, Float, Int, Long and String values. Null and any other type, such as a
 * string set, are skipped, so that key keeps its value during a restore and is dropped by
 * savePreferences.
 */
private fun putPreferenceValue(value: Any?, prefEdit: SharedPreferences.Editor, key: String) {
    when (value) {
        is Boolean -> prefEdit.putBoolean(key, value!!)
        is Float -> prefEdit.putFloat(key, value!!)
        is Int -> prefEdit.putInt(key, value!!)
        is Long -> prefEdit.putLong(key, value!!)
        is String -> prefEdit.putString(key, value!!)
    }
}

private val quickCashBackupPath = KdsPaths.basePath + AppConfig.accountInfo.account + "_qcp"

private val labelPrinterBackupPath = KdsPaths.basePath + AppConfig.accountInfo.account + "_lps"

private val localUserBackupPath = KdsPaths.basePath + AppConfig.accountInfo.account + "_kps"

private val rpsBackupPath = KdsPaths.basePath + AppConfig.accountInfo.account + "_rps"

/**
 * Deletes the old file, then writes the list as one serialised object; an empty list leaves no
 * file. Returns true only when createNewFile fails, and false both after a write and for an empty
 * list. I/O errors propagate to the caller.
 */
private fun saveListToFile(searchDatas: MutableList<*>, path: String): Boolean {
    val file = File(path)
    if (file.exists()) {
        file.delete()
    }
    if (!searchDatas.isNullOrEmpty()) {
        if (file.createNewFile()) {
            val fos = FileOutputStream(path)
            val oos = ObjectOutputStream(fos)
            oos.writeObject(searchDatas)
            oos.flush()
            oos.close()
            fos.close()
        } else {
            return true
        }
    }

    return false
}

/**
 * The negation gives false only when the backup file could not be created; an empty table gives
 * true.
 */
fun backupLocalUserPrinters(): Boolean {
    val localUserPrinters = LocalUserPrinterDao.getInstance().searchDatas(null, null)
    return !saveListToFile(localUserPrinters, localUserBackupPath)
}

fun backupLabelPrinters(): Boolean {
    val labelPrinters = SdkUserLabelPrinterDao.getInstance().searchDatas(null, null)
    return !saveListToFile(labelPrinters, labelPrinterBackupPath)
}

/**
 * backupAll does not call this; restoreQuickCashProducts reads the file it writes.
 */
fun backupQuickCashProducts(): Boolean {
    val quickCashBackupDatas = SdkQuickCashProductDao.getInstance().searchDatas(null, null)
    return !saveListToFile(quickCashBackupDatas, quickCashBackupPath)
}

fun restoreQuickCashProducts() {

    forEachInFile<SdkQuickCashProduct>(quickCashBackupPath, QuickCashProductRestorer)
}

/**
 * Reads one object from the file. If it is a non-empty list, each element is cast to T without a
 * check and passed to action; a missing file or a non-list object does nothing.
 */
fun <T> forEachInFile(path: String, action: (T) -> (Unit)) {
    val file = File(path)
    if (file.exists() && file.isFile) {
        val fis = FileInputStream(path)
        val ois = ObjectInputStream(fis)
        (ois.readObject() as? List<*>)?.takeIf { it.isNotEmpty() }?.forEach {
            @Suppress("UNCHECKED_CAST")
            action(it as T)
        }
        ois.close()
        fis.close()
    }
}
