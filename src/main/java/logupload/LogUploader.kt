/*
 * Zips every file directly inside the log folder into memory and posts the archive to the cloud's
 * upload path, with the account and archive name in the query string. The cloud's answer is parsed
 * through ApiRequester, and any failure along the way is logged and turned into false; one
 * instance is kept in the companion.
 */
package logupload

import api.PayConstants
import app.kds.KdsPaths
import cn.valririo.www.http.vo.ApiRespondData
import config.AppConfig
import http.ApiRequester
import logging.Logger
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * Uploads the app's log files: the files of [KdsPaths.logDir] zipped and posted to the cloud.
 * Blocking: call it off the main thread; returns when done.
 */
class LogUploader private constructor() {

    /** True when the cloud took the upload. */
    fun upload(): Boolean {
        // listFiles gives null when the folder is missing or unreadable; orEmpty turns that into
        // no files, so the upload returns false without sending a request.
        val files = File(KdsPaths.logDir).listFiles { f -> f.isFile }.orEmpty()
        if (files.isEmpty()) {
            Logger.log("LogUploader: no log files")
            return false
        }
        return try {
            // The whole archive is built in memory before the connection opens, so its size grows
            // with the log files.
            val zip = ByteArrayOutputStream()
            ZipOutputStream(zip).use { out ->
                for (file in files) {
                    out.putNextEntry(ZipEntry(file.name))
                    file.inputStream().use { it.copyTo(out) }
                    out.closeEntry()
                }
            }
            // The name carries a 14-digit local timestamp, so uploads made in different seconds
            // get different names.
            val name = "log_" + SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(Date()) + ".zip"
            val url = PayConstants.buildUrl(PayConstants.baseUrl, UPLOAD_PATH) +
                "?account=" + URLEncoder.encode(AppConfig.loginAccount.account, "UTF-8") + "&name=" + name
            val connection = URL(url).openConnection() as HttpURLConnection
            try {
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/zip")
                connection.outputStream.use { it.write(zip.toByteArray()) }
                val answer: ApiRespondData<Any> =
                    ApiRequester.parse(connection.inputStream.bufferedReader().readText(), Any::class.java, UPLOAD_PATH)
                if (!answer.isSuccess) Logger.log("LogUploader refused: " + answer.allErrorMessage)
                answer.isSuccess
            } finally {
                // The disconnect runs whether the post, the read or the parse succeeds or throws.
                connection.disconnect()
            }
        } catch (e: Exception) {
            Logger.log("LogUploader failed: " + e.message)
            false
        }
    }

    companion object {
        const val UPLOAD_PATH = "kds/log/upload"

        private val instance = LogUploader()

        @JvmStatic
        fun getInstance(): LogUploader = instance
    }
}
