package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.math.BigDecimal;

import app.sale.adapter.SaleProductAdapter;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.DecimalFormatUtil;
import cn.valririo.www.valririo_pos_android_new.activity.aiCloud.AiDetectView;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R;
import config.AppConfig;
import logging.Logger;
import sell.SellingData;

/**
 * The cart of the POS: in sale modes the sale lines ({@link SaleProductAdapter}), otherwise the
 * function list of the mode; each row's delete button decreases or removes it through
 * {@link SaleItemActionListener}.
 */
public class MainSellFragment extends BaseFragment {
    /** The products of the grid; a row is rebound when its product changes. */
    public static class ProductFragment extends BaseFragment {
        final LineAdapter adapter = new LineAdapter(null);

        public void refreshProduct(int index) {
            adapter.notifyDataSetChanged();
        }
    }

    /** Rows of the function list: name × qty, amount and a delete button. */
    static class LineAdapter extends BaseAdapter {
        final SaleItemActionListener listener;

        LineAdapter(SaleItemActionListener listener) {
            this.listener = listener;
        }

        @Override
        public int getCount() {
            return AppConfig.sellingData.funProducts.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView != null ? convertView : LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_sale_line, parent, false);
            Product product = AppConfig.sellingData.funProducts.get(position);
            String name = product.getSdkProduct().getName();
            BigDecimal qty = product.getQty();
            BigDecimal amount = product.getAmount();
            ((TextView) row.findViewById(R.id.plu_name_tv)).setText(name);
            ((TextView) row.findViewById(R.id.qty_tv)).setText("x" + DecimalFormatUtil.formatQty(qty));
            ((TextView) row.findViewById(R.id.subtotal_tv)).setText(amount == null ? "" : DecimalFormatUtil.formatAmount(amount));
            row.findViewById(R.id.del_iv).setOnClickListener(v -> listener.onItemDelete(position));
            return row;
        }
    }

    /** The cart lines (sale modes); a new one each time the sale changes, as it copies the lines. */
    public SaleProductAdapter saleAdapter;
    public LineAdapter checkAdapter;
    public LineAdapter labelAdapter;
    public LineAdapter funAdapter;
    public AiDetectView aiDetectView;
    public View aiCloudLayout;
    public BaseFragment currentFragment;
    public final ProductFragment productFragment = new ProductFragment();
    public TextView amountTv;
    public int checkTotal;
    public Button fun1Btn;
    private SaleItemActionListener itemListener;
    private ListView saleLv;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = (LinearLayout) inflater.inflate(R.layout.fragment_main_sell, container, false);
        itemListener = new SaleItemActionListener(this);
        funAdapter = new LineAdapter(itemListener);
        checkAdapter = funAdapter;
        labelAdapter = funAdapter;
        saleLv = root.findViewById(R.id.sale_lv);
        AppConfig.sellingData.changeListener = () -> refreshSale(tag + " sale changed");
        amountTv = root.findViewById(R.id.amount_tv);
        fun1Btn = root.findViewById(R.id.fun1_btn);
        rootView = root;
        refreshSale(tag + " onCreateView");
        return root;
    }

    /** Shows or hides the AI recognition panel. */
    public void showAiDetect(boolean show) {
        if (aiCloudLayout != null) {
            aiCloudLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /** The cart and its total are shown again. */
    public void refreshSale(String reason) {
        Logger.i("refreshSale " + reason);
        BigDecimal total = BigDecimal.ZERO;
        for (Product item : AppConfig.sellingData.ticket.items) {
            total = total.add(item.getAmount());
        }
        amountTv.setText(getString(R.string.subtotal_info, AppConfig.sellingData.ticket.items.size(), DecimalFormatUtil.formatAmount(total)));
        if (SellingData.isSaleMode()) {
            saleAdapter = new SaleProductAdapter(requireActivity());
            saleAdapter.setListener(itemListener);
            saleLv.setAdapter(saleAdapter);
        } else {
            saleLv.setAdapter(funAdapter);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppConfig.sellingData.changeListener = null;
    }

    /** The function list's buttons follow its content. */
    public void updateFunViews() {
        fun1Btn.setEnabled(!AppConfig.sellingData.funProducts.isEmpty());
    }

    /** The grid's cell of product [uid] shows its new stock. */
    public void updateProductStock(long uid, BigDecimal stock) {
        productFragment.refreshProduct(-1);
    }
}
