package app.kds

import cn.valririo.www.app.ManagerApp

/** Folders of the app's own files. */
object KdsPaths {
    /** The app's files folder, ending with "/". */
    @JvmStatic
    val basePath: String
        get() = ManagerApp.getInstance().filesDir.absolutePath + "/"

    /** Folder of the log files. */
    @JvmStatic
    val logDir: String
        get() = basePath + "log/"
}
