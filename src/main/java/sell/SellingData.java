package sell;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.mo.Product;
import config.AppConfig;

/**
 * The sale in progress on the POS: its mode (0 and 1 sell; 3 stock check, 4, 5 and 9 transfers,
 * 7 loss report, 8 labels work on the function list), the cart lines and the ticket they make.
 */
public class SellingData {
    /** The ticket being sold: its items. */
    public static class SaleTicket {
        public final List<Product> items = new ArrayList<>();
    }

    public int mode;
    public long uid;
    public String markNo;
    public final List<GroupProduct> groupProducts = new ArrayList<>();
    public final List<Product> funProducts = new ArrayList<>();
    public boolean zeroCheck;
    public boolean ticketPending;
    public boolean ticketActive;
    public Object ticketInfo;
    public final SaleTicket ticket = new SaleTicket();
    /** Told after each change of the cart lines: the sell screen shows them again. */
    public Runnable changeListener;

    public static boolean isSaleMode() {
        return AppConfig.sellingData.mode == 0 || AppConfig.sellingData.mode == 1;
    }

    /** Adds a single product as a new cart line. */
    public void addProduct(Product product) {
        updateAmount(product);
        groupProducts.add(new GroupProduct(product));
        ticket.items.add(product);
        changed();
    }

    /** The line at [position] changed (e.g. its quantity): its amount follows. */
    public void updateProduct(Product product, int position) {
        updateAmount(product);
        changed();
    }

    public void removeProduct(int position) {
        ticket.items.remove(groupProducts.remove(position).getMainProduct());
        changed();
    }

    public void removeGroupProduct(int position, boolean withItems) {
        GroupProduct group = groupProducts.remove(position);
        if (withItems) {
            ticket.items.removeAll(group.getGroupProducts());
        }
        changed();
    }

    public BigDecimal getFunAmount() {
        BigDecimal total = BigDecimal.ZERO;
        for (Product product : funProducts) {
            if (product.getAmount() != null) {
                total = total.add(product.getAmount());
            }
        }
        return total;
    }

    private void changed() {
        if (changeListener != null) {
            changeListener.run();
        }
    }

    private static void updateAmount(Product product) {
        product.setAmount(product.getSdkProduct().getSellPrice().multiply(product.getQty()));
    }
}
