package cn.valririo.www.hardware.printer.oject;

import java.util.List;

import cn.valririo.www.app.ManagerApp;
import device.PrintUtil;
import device.ReceiptPrinter;

/**
 * A receipt: turns its data into printed lines for a printer. The print queue formats it through
 * {@link #format} and prints {@link #getPrintTimes} copies.
 */
public abstract class BaseReceiptPrinter {
    protected ReceiptPrinter printer;
    protected PrintUtil printUtil;
    /** Characters per line of the printer being formatted for. */
    protected int maxLineLen;

    /** The lines to print, each ending with the printer's line end. */
    public abstract List<String> toPrintStrings(ReceiptPrinter printer);

    /** The lines for this printer, at its characters per line. */
    public List<String> format(ReceiptPrinter printer) {
        maxLineLen = printer.lineWidth;
        return toPrintStrings(printer);
    }

    public int getPrintTimes() {
        return 1;
    }

    public String getResourceString(int resId) {
        return ManagerApp.getInstance().getString(resId);
    }
}
