package config;

/**
 * Receipt settings of the H5 template formatter: the receipt template for each paper width
 * (characters per line 32, 48, 64) and the number of copies printed.
 */
public class PrintConfig {
    public static String template32 = template(32);
    public static String template48 = template(48);
    public static String template64 = template(64);
    public static int totalPrint = 1;

    /** The plain receipt: shop, order, product block ("#item" markers), totals. */
    private static String template(int width) {
        String line = new String(new char[width]).replace('\0', '-');
        return "[%#{店名}%]\n单据号：#{单据号}\n下单时间：#{下单时间}\n" + line
                + "\n商品名称       单价 数量  小计\n#item\n#{商品名称}  #{单价} #{数量} #{小计}\n#item\n" + line
                + "\n总数：#{总数}  总计：#{总计}\n应收：#{应收}  实收：#{实收}\n支付方式：#{支付方式}\n";
    }
}
