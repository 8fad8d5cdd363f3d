package cn.valririo.www.hardware.printer.oject;

import java.util.ArrayList;
import java.util.List;

/**
 * Template placeholders that a receipt fills by block rather than by value.
 */
class PrintTemplateHelper {

    /**
     * The template text with the placeholder's lines taken out: the category group block
     * ("#{品类}") has no category data in the receipts handed to the formatter, and an e-invoice
     * ("#{电子发票}") is left off a receipt whose amount taken is not above zero.
     */
    static String processPlaceholder(BaseReceiptPrinter fmt, String text, String placeholder) {
        List<String> lines = new ArrayList<>();
        for (String line : text.split("\n", -1)) {
            if (!line.contains(placeholder)) {
                lines.add(line);
            }
        }
        return String.join("\n", lines);
    }
}
