package printer

import cn.valririo.www.hardware.printer.oject.BaseReceiptPrinter
import cn.valririo.www.util.DateUtil
import config.PrinterConfig
import device.ReceiptPrinter
import logging.Logger
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.net.Socket
import java.nio.charset.Charset
import java.util.concurrent.Executors

/**
 * The print queue: one worker thread prints the jobs in the order they came. A job is formatted
 * for a 58 mm receipt printer and sent as ESC/POS bytes (GBK text) over raw TCP to the printer's
 * address and [PrinterConfig.port]; a printer that can't be reached within 5 s is logged and the
 * job dropped.
 */
class PrintQueue private constructor() {
    private val worker = Executors.newSingleThreadExecutor { r ->
        Thread(r, "print-queue").apply { isDaemon = true }
    }

    /** Queues the job for the printer at [ip] (printer 1 unless named). */
    @JvmOverloads
    fun dispatch(job: BaseReceiptPrinter, ip: String = PrinterConfig.printer1Ip) {
        worker.execute { print(job, ip) }
    }

    fun addJob(job: BaseReceiptPrinter) = dispatch(job)

    fun addTask(job: BaseReceiptPrinter) = dispatch(job)

    fun enqueue(job: BaseReceiptPrinter) = dispatch(job)

    /** Queues a test page for the printer at [ip]. */
    fun printTest(ip: String, printerType: Int) = dispatch(TestPage(printerType), ip)

    private fun print(job: BaseReceiptPrinter, ip: String) {
        try {
            val lines = job.format(ReceiptPrinter())
            val bytes = ByteArrayOutputStream()
            bytes.write(INIT)
            repeat(job.printTimes) {
                lines.forEach { bytes.write(encode(it)) }
                bytes.write(FEED_AND_CUT)
            }
            Socket().use { socket ->
                socket.connect(InetSocketAddress(ip, PrinterConfig.port), TIMEOUT)
                socket.soTimeout = TIMEOUT
                socket.getOutputStream().write(bytes.toByteArray())
            }
        } catch (e: Exception) {
            Logger.error("打印失败: $ip, ${e.message}")
        }
    }

    /** One line as printer bytes: "#INVOICE{…}" prints as a QR code, "####ABCD…DCBA####" as a barcode. */
    private fun encode(line: String): ByteArray {
        val text = line.removeSuffix("\n")
        QR_LINE.matchEntire(text)?.let {
            val data = it.groupValues[1].toByteArray(GBK)
            val size = data.size + 3
            return byteArrayOf(0x1d, 0x28, 0x6b, 3, 0, 49, 67, 6) +
                    byteArrayOf(0x1d, 0x28, 0x6b, (size % 256).toByte(), (size / 256).toByte(), 49, 80, 48) + data +
                    byteArrayOf(0x1d, 0x28, 0x6b, 3, 0, 49, 81, 48, 0x0a)
        }
        BARCODE_LINE.matchEntire(text)?.let {
            val data = ("{B" + it.groupValues[1]).toByteArray(GBK)
            return byteArrayOf(0x1d, 0x6b, 73, data.size.toByte()) + data + byteArrayOf(0x0a)
        }
        return line.toByteArray(GBK)
    }

    /** The page of the settings' printer test. */
    private class TestPage(private val printerType: Int) : BaseReceiptPrinter() {
        override fun toPrintStrings(printer: ReceiptPrinter): List<String> =
            listOf("打印测试", "时间：" + DateUtil.getDateTimeStr(), "打印机类型：$printerType")
                .map { it + printer.lineEnd }
    }

    companion object {
        @JvmStatic
        val instance = PrintQueue()

        private const val TIMEOUT = 5000
        private val GBK = Charset.forName("GBK")
        /** ESC @ (reset), FS & (Chinese characters). */
        private val INIT = byteArrayOf(0x1b, 0x40, 0x1c, 0x26)
        /** ESC d 3 (feed 3 lines), GS V 66 0 (feed and cut). */
        private val FEED_AND_CUT = byteArrayOf(0x1b, 0x64, 3, 0x1d, 0x56, 66, 0)
        private val QR_LINE = Regex("#INVOICE\\{(.*)\\}")
        private val BARCODE_LINE = Regex("####ABCD(.*)DCBA####")
    }
}
