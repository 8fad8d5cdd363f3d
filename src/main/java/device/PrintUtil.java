package device;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.util.StringUtil3;

/**
 * Receipt line helpers for one printer: centred bold titles, lines split by print width and the
 * full-width divider line.
 */
public class PrintUtil {
    private final ReceiptPrinter printer;

    public PrintUtil(ReceiptPrinter printer) {
        this.printer = printer;
    }

    /** The title centred on the paper in bold, one entry per printed line, each with its line end. */
    public List<String> getTitleLines(String title) {
        List<String> lines = new ArrayList<>();
        for (String part : splitByWidth(title == null ? "" : title.trim(), printer.lineWidth)) {
            StringBuilder line = new StringBuilder();
            for (int i = StringUtil3.getPrintWidth(part, printer); i < printer.lineWidth; i += 2) {
                line.append(' ');
            }
            lines.add(line + printer.emphasisStart + part + printer.emphasisEnd + printer.lineEnd);
        }
        return lines;
    }

    public List<String> toTitleLines(String title) {
        return getTitleLines(title);
    }

    /**
     * The text cut into pieces of at most width print columns (a CJK character takes 2); control
     * codes stay in their piece and take no column. An empty text gives one empty piece.
     */
    public List<String> splitByWidth(String text, int width) {
        List<String> parts = new ArrayList<>();
        StringBuilder part = new StringBuilder();
        int used = 0;
        for (int i = 0; text != null && i < text.length(); i++) {
            int code = printer.codeLengthAt(text, i);
            if (code > 0) {
                part.append(text, i, i + code);
                i += code - 1;
                continue;
            }
            char c = text.charAt(i);
            int w = c < 0x80 ? 1 : 2;
            if (used + w > width && used > 0) {
                parts.add(part.toString());
                part.setLength(0);
                used = 0;
            }
            part.append(c);
            used += w;
        }
        parts.add(part.toString());
        return parts;
    }

    /** A dash line as wide as the paper, with its line end. */
    public String getSeparatorLine() {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < printer.lineWidth; i++) {
            line.append('-');
        }
        return line + printer.lineEnd;
    }

    public String getDividerLine() {
        return getSeparatorLine();
    }
}
