package model

import app.kds.KdsPaths

/** Folders of the AI recognition models under the app's files folder. */
object ModelFileUtil {
    @JvmStatic
    val cacheDir: String
        get() = KdsPaths.basePath + "ai/cache/"

    @JvmStatic
    val outputDir: String
        get() = KdsPaths.basePath + "ai/output/"

    @JvmStatic
    val modelDir: String
        get() = KdsPaths.basePath + "ai/model/"
}
