package device;

/**
 * One receipt printer as the formatters see it: the line end, the ESC/POS codes that start and end
 * bold text (emphasis) and double-size text (style), and the characters per line of its paper
 * (32 for 58 mm, 48 for 80 mm).
 */
public class ReceiptPrinter {
    public final String lineSeparator = "\n";
    public final String lineEnd = lineSeparator;
    /** ESC E 1 / ESC E 0: bold on, off. */
    public final String emphasisStart = "\u001bE\u0001";
    public final String emphasisEnd = "\u001bE\u0000";
    /** GS ! 0x11 / GS ! 0: double width and height on, off. */
    public final String styleStart = "\u001d!\u0011";
    public final String styleEnd = "\u001d!\u0000";
    public final int lineWidth;

    public ReceiptPrinter(int lineWidth) {
        this.lineWidth = lineWidth;
    }

    public ReceiptPrinter() {
        this(32);
    }

    /** Length of the control code that starts at index i of text, 0 when none does. */
    public int codeLengthAt(String text, int i) {
        for (String code : new String[]{emphasisStart, emphasisEnd, styleStart, styleEnd}) {
            if (text.startsWith(code, i)) {
                return code.length();
            }
        }
        return 0;
    }
}
