package config

import app.kds.ConfigStore
import cn.valririo.www.mo.LocalUserPrinter
import cn.valririo.www.mo.Rps
import cn.valririo.www.vo.SdkUserLabelPrinter
import printer.PrintQueue

/**
 * The network printers: the print queue, the two dish printers' addresses (the same settings as
 * [AppConfig.printer1Ip] and [AppConfig.printer2Ip]), their raw TCP port and the printer lists
 * loaded from the database.
 */
object PrinterConfig {
    /** Setting of the raw TCP port that the network printers listen on (9100 when not set). */
    const val PORT_SETTING = "printer_port"

    @JvmField
    val taskDispatcher: PrintQueue = PrintQueue.instance

    @JvmStatic
    var printer1Ip: String
        get() = AppConfig.printer1Ip
        set(value) {
            AppConfig.printer1Ip = value
        }

    @JvmStatic
    var printer2Ip: String
        get() = AppConfig.printer2Ip
        set(value) {
            AppConfig.printer2Ip = value
        }

    @JvmStatic
    val port: Int
        get() = ConfigStore.getValue(PORT_SETTING, "9100").toInt()

    @JvmStatic
    var kitchenPrinters: List<LocalUserPrinter> = emptyList()

    @JvmStatic
    var otherPrinters: List<LocalUserPrinter> = emptyList()

    @JvmStatic
    var labelPrinters: List<SdkUserLabelPrinter> = emptyList()

    @JvmStatic
    var rpsList: List<Rps> = emptyList()
}
