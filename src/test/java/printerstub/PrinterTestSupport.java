package printerstub;

import java.io.IOException;

import app.kds.ConfigStore;
import config.PrinterConfig;

/** Test set-up: a fresh printer replacement on a free loopback port, with printer 1 pointed at it. */
public final class PrinterTestSupport {
    private PrinterTestSupport() {
    }

    public static PrinterServer startPrinter() throws IOException {
        PrinterServer printer = new PrinterServer();
        printer.start(0);
        ConfigStore.put(PrinterConfig.PORT_SETTING, String.valueOf(printer.getPort()));
        PrinterConfig.setPrinter1Ip("127.0.0.1");
        return printer;
    }
}
