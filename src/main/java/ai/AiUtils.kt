package ai

import android.graphics.Bitmap
import api.PayConstants
import cn.valririo.www.http.faceDetect.ApiRequestValririoFace
import cn.valririo.www.http.faceDetect.FaceController
import json.JsonParser
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/** The AI dish-recognition service of this build, and the face-recognition helpers. */
object AiUtils {
    /** Cloud path that stores a recognition picture and answers its address. */
    const val IMAGE_UPLOAD_PATH = "pos/v1/imageRecognition/uploadImage"

    /** No AI engine is part of this build, so the service is never available. */
    @JvmStatic
    fun isAiServiceAvailable(): Boolean = false

    /** Compute-stick face engine in use by the AI service: never, as no AI engine is part of this build. */
    @JvmStatic
    fun isRodsMode(): Boolean = false

    /** Loads the capture size and face-width ratio from the preferences before a recognition. */
    @JvmStatic
    fun prepareRecognition() = FaceController.initFaceConfig()

    /**
     * Uploads the picture of a recognition (a multipart form, as [ApiRequestValririoFace] writes it)
     * and answers its cloud address, "" when the upload fails. Blocks: call it off the main thread.
     */
    @JvmStatic
    fun uploadBitmap(bitmap: Bitmap, customerUid: String): String {
        val params = HashMap<String, Any>(PayConstants.commonParams)
        params["customerUid"] = customerUid
        val url = PayConstants.buildUrl(IMAGE_UPLOAD_PATH)
        val request = ApiRequestValririoFace<Any>(url, params, null, null)
        request.setFileInfo("file", "$customerUid.jpg", null, "image/jpeg")
        request.setBitmap(bitmap)
        return try {
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", request.bodyContentType)
            request.headers.forEach { (key, value) -> connection.setRequestProperty(key, value) }
            connection.outputStream.use { it.write(request.body) }
            val answer = connection.inputStream.bufferedReader().use { it.readText() }
            JsonParser.getObject(answer, "result", String::class.java) ?: ""
        } catch (e: IOException) {
            ""
        }
    }
}
