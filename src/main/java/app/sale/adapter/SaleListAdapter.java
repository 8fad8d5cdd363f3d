/*
 * Renders the cashier screen's list of sale lines, where each row is a GroupProduct shown either
 * as one main product or, when it has no main product, as a group with its member products nested
 * in a sub-list. getView inflates or reuses a row, keeps a ProductViewHolder in the view's tag,
 * and rebinds it only when the holder refers to a different GroupProduct object. The holder fills
 * price, discount badge, tag chips, guider chips, remark and quantity, and builds a
 * SubProductAdapter for group rows. Taps on the row's delete icon go to the OnItemDeleteListener,
 * and taps on sub-products of non-promotion groups go to the ProductActionHandler.
 */
package app.sale.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.leapad.valririo.checkout.vo.DiscountType;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.mo.Product;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R;
import cn.valririo.www.util.ClickUtil;
import cn.valririo.www.util.DecimalFormatUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.PriceCalculator;
import cn.valririo.www.util.SaleSettings;
import cn.valririo.www.util.StringUtil3;
import cn.valririo.www.view.StaticListView;
import cn.valririo.www.view.PredicateLayout;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;

import java.math.BigDecimal;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import config.AppConfig;
import config.CategoryConfig;
import config.CurrencyConfig;

import res.ResUtils;
import product.ProductDisplayUtil;
import logging.Logger;

/**
 * 收银主界面之商品列表
 */
public class SaleListAdapter extends BaseAdapter {
    /** Quantity text size (sp) of rows other than time products. */
    private static final int QTY_TEXT_SIZE = 16;

    /**
     * Snapshot of AppConfig.sellingData.groupProducts taken at construction. Later changes to
     * that source list are not seen until a new adapter is built.
     */
    private List<GroupProduct> products;
    private LayoutInflater inflater;
    /**
     * Resolved once at construction and used as the prefix of every "label: symbol amount"
     * subtotal line.
     */
    private String subtotalLabel;
    private Context context;
    /**
     * Receives taps on sub-products of non-promotion group rows, together with the group name and
     * the outer row position.
     */
    private ProductActionHandler productHandler;

    public SaleListAdapter(Context context) {
        this.context = context;
        products = new CopyOnWriteArrayList<>();
        products.addAll(AppConfig.sellingData.groupProducts);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        subtotalLabel = ResUtils.getString(R.string.subtotal);
        // The cast means the adapter can only be built with a BaseActivity as its context; any
        // other Context throws ClassCastException here.
        productHandler = new ProductActionHandler((BaseActivity) context);
    }

    @Override
    public int getCount() {
        return products != null ? products.size() : 0;
    }


    @Override
    public Object getItem(int position) {
        // Returns the boxed position rather than the GroupProduct, so callers of getItem get an
        // Integer and must read the snapshot list themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // The position indexes the snapshot taken in the constructor, so it must lie within that
        // list and not the live selling data.
        final GroupProduct groupProduct = products.get(position);
        Logger.i("SaleList3Adapter getView");
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_main_sale_product, parent, false);
        }
        // A freshly inflated view has no tag yet, so a new holder is created for it below.
        ProductViewHolder viewHolder = (ProductViewHolder) convertView.getTag();
        if (viewHolder == null) {
            viewHolder = new ProductViewHolder();
        }
        // Rebinding is keyed on object identity: a reused view that already shows this same
        // GroupProduct instance is returned as is, so a change to that instance's fields shows
        // only after the view is bound to a different object.
        if (viewHolder.product == null || viewHolder.product != groupProduct) {
            // Views are looked up again on every rebind, so the holder never keeps references from
            // a different convertView.
            viewHolder.bindViews(convertView);
            viewHolder.bind(position, groupProduct);
            convertView.setTag(viewHolder);
        }

        return convertView;
    }


    /**
     * May stay null, in which case delete taps are ignored.
     */
    private OnItemDeleteListener listener;

    public void setListener(OnItemDeleteListener listener) {
        this.listener = listener;
    }

    private class ProductViewHolder {
        GroupProduct product;

        TextView passProductMarkTv;
        TextView promotionTv;
        TextView pluNameTv;
        TextView qtyTv;
        TextView priceTv;
        TextView originalPriceTv;
        PredicateLayout tagLayout;
        PredicateLayout guiderLayout;
        TextView tagTv;
        TextView subtotalTv;
        TextView remarkTv;
        ImageView delIv;
        StaticListView groupProductList;

        public void bindViews(View view) {

            passProductMarkTv = view.findViewById(R.id.pass_product_mark_tv);
            promotionTv = view.findViewById(R.id.promotion_tv);
            pluNameTv = view.findViewById(R.id.plu_name_tv);
            qtyTv = view.findViewById(R.id.qty_tv);
            priceTv = view.findViewById(R.id.price_tv);
            originalPriceTv = view.findViewById(R.id.original_price_tv);
            delIv = view.findViewById(R.id.del_iv);
            tagLayout = view.findViewById(R.id.tag_pl);
            guiderLayout = view.findViewById(R.id.guider_pl);
            tagTv = view.findViewById(R.id.tag_tv);
            subtotalTv = view.findViewById(R.id.subtotal_tv);
            remarkTv = view.findViewById(R.id.remark_tv);
            groupProductList = view.findViewById(R.id.group_product_ls);
        }

        /**
         * Each visibility and text set here has to cover both branches, because a recycled view
         * may last have shown the other kind of row.
         */
        public void bind(final int position, final GroupProduct groupProduct) {

            this.product = groupProduct;

            final Product mainProduct = groupProduct.getMainProduct();

            // The listener is replaced on every bind, so it always reports the position this row
            // was last bound with.
            delIv.setOnClickListener(v -> onDeleteClick(position, v));

            // A null main product marks a group row; the else branch below handles it.
            if (mainProduct != null) {

                bindPriceInfo(mainProduct);

                bindTags(mainProduct);

                bindRemarks(mainProduct);

                bindGuiders(mainProduct);

                SdkProduct sdkProduct = mainProduct.getSdkProduct();
                String productAttrName = ProductDisplayUtil.getSpecName(mainProduct.getSdkProduct());
                // The name is joined to the spec name with a hyphen, e.g. name "Latte" and spec
                // "Large" give "Latte-Large"; with no spec name only the name is shown.
                StringBuilder productNameBuilder = new StringBuilder(sdkProduct.getName());
                if (!TextUtils.isEmpty(productAttrName)) {
                    productNameBuilder.append("-").append(productAttrName);
                }
                pluNameTv.setText(productNameBuilder.toString());


                // Reset first because a recycled row that showed a time product was left at size
                // 24.
                qtyTv.setTextSize(QTY_TEXT_SIZE);
                if (sdkProduct.isTimeProduct()) {
                    qtyTv.setText(mainProduct.covertQty2Time());
                    qtyTv.setTextSize(24);
                } else if (CategoryConfig.businessMode == 7) {
                    if (CategoryConfig.channel.equals("uepay")) {
                        qtyTv.setText(PriceCalculator.formatQtyWithUnit(mainProduct.getSdkProduct().getBaseUnitName(), mainProduct.getQty()));
                    } else {
                        qtyTv.setText(DecimalFormatUtil.formatWithScale(mainProduct.getQty(), "0", 3));
                    }
                } else {
                    qtyTv.setText(DecimalFormatUtil.format(mainProduct.getQty()));
                }

                priceTv.setText(CurrencyConfig.symbol + DecimalFormatUtil.format(mainProduct.getPriceAfterDiscount()));

                // compareTo ignores scale, so a quantity of 1.00 counts as one and hides the
                // subtotal; any other quantity shows it.
                if (mainProduct.getQty().compareTo(BigDecimal.ONE) != 0) {
                    BigDecimal subtotal = mainProduct.getAmount();
                    if (subtotal != null) {
                        subtotalTv.setText(subtotalLabel + ": " + CurrencyConfig.symbol + DecimalFormatUtil.format(subtotal));
                    } else {
                        // Falls back to quantity times sell price when no amount is set, e.g. qty
                        // 2 and sell price 5 give a subtotal of 10.
                        subtotal = mainProduct.getQty().multiply(mainProduct.getSdkProduct().getSellPrice());
                        subtotalTv.setText(subtotalLabel + ": " + CurrencyConfig.symbol + DecimalFormatUtil.format(subtotal));
                    }
                    subtotalTv.setVisibility(View.VISIBLE);
                } else {
                    subtotalTv.setVisibility(View.GONE);
                }

                // Above one the icon shows the decrease glyph, otherwise the clear glyph; both
                // taps go to the same onDeleteClick, and the listener decides what happens.
                if (mainProduct.getQty().compareTo(BigDecimal.ONE) > 0) {
                    delIv.setImageResource(R.drawable.ic_qty_cut_f16);
                } else {
                    delIv.setImageResource(R.drawable.ic_text_clear_f16);
                }

                // Clears any sub-list a recycled group row left behind.
                groupProductList.setAdapter(null);
                groupProductList.setVisibility(View.GONE);
            } else {

                final String groupName = groupProduct.getGroupName();
                pluNameTv.setText(groupName);
                qtyTv.setText(DecimalFormatUtil.format(groupProduct.getGroupQty()));
                qtyTv.setTextSize(QTY_TEXT_SIZE);
                // A recycled single-product row leaves its chips, remark and hidden subtotal.
                tagLayout.setVisibility(View.GONE);
                guiderLayout.setVisibility(View.GONE);
                remarkTv.setVisibility(View.GONE);
                // Kept visible even when its text is set empty below.
                subtotalTv.setVisibility(View.VISIBLE);

                BigDecimal groupOriginalPrice = groupProduct.getGroupOriginalPrice();
                BigDecimal groupSubtotal = groupProduct.getGroupSubtotal();

                // A promotion group shows its subtotal as the price; any other group shows its
                // original price.
                if ("PROMOTION_GROUP".equals(groupProduct.getGroupType())) {
                    priceTv.setText(CurrencyConfig.symbol + DecimalFormatUtil.format(groupSubtotal));
                } else {
                    priceTv.setText(CurrencyConfig.symbol + DecimalFormatUtil.format(groupOriginalPrice));
                }

                // The subtotal line gets text only for a non-promotion group whose original price
                // differs from its subtotal, e.g. original 30 and subtotal 25 give "label:
                // symbol25"; the promotion check comes first, so for such groups the original
                // price is never compared.
                if ("PROMOTION_GROUP".equals(groupProduct.getGroupType()) || groupOriginalPrice.compareTo(groupSubtotal) == 0) {
                    subtotalTv.setText("");
                } else {
                    subtotalTv.setText(subtotalLabel + ": " + CurrencyConfig.symbol + DecimalFormatUtil.format(groupProduct.getGroupSubtotal()));
                }

                delIv.setImageResource(R.drawable.ic_text_clear_f16);

                List<Product> groupProducts = groupProduct.getGroupProducts();

                // The badge, original price and pass mark come from the first member, so a group
                // row needs at least one member product.
                bindPriceInfo(groupProducts.get(0));

                // A new sub-adapter is made on each bind, wrapping the group's own member list and
                // its group type.
                SubProductAdapter subProductAdapter = new SubProductAdapter(groupProducts, groupProduct.getGroupType());
                groupProductList.setAdapter(subProductAdapter);
                groupProductList.setVisibility(View.VISIBLE);

                groupProductList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int subPosition, long id) {

                        // Members of a promotion group cannot be opened from the list.
                        if ("PROMOTION_GROUP".equals(groupProduct.getGroupType())) {
                            return;
                        }

                        // Taps arriving too soon after the previous one are dropped by ClickUtil.
                        if (ClickUtil.isFastClick()) {
                            return;
                        }


                        // The member list is read again at tap time, so the index refers to the
                        // list as it is then.
                        Product subProduct = groupProduct.getGroupProducts().get(subPosition);
                        Logger.i("subProduct = " + subProduct);
                        // Passes the member, its index, the group name and the outer row position
                        // to the handler.
                        productHandler.handleSubProduct(subProduct, subPosition, groupName, position, 0);
                    }
                });
            }

        }

        private void onDeleteClick(int position, View v) {

            // Fast repeated taps are dropped so one deletion is not reported twice.
            if (ClickUtil.isFastClick()) {
                return;
            }

            if (listener != null) {
                listener.onItemDelete(position);
            }
        }


        /**
         * Builds one chip per tag as the attribute name, its value in parentheses through
         * formatCompact, and "X" plus the count when more than one was selected, e.g. a tag chosen
         * twice ends in "X2".
         */
        private void bindTags(Product product) {
            // Old chips are removed first because the layout may belong to a recycled row.
            tagLayout.removeAllViews();
            tagLayout.setViewMargin(0, 0, 4, 4);
            List<SdkProductAttribute> tagProductAttributes = product.getTags();
            if (ListUtil.isNotEmpty(tagProductAttributes)) {
                int size = tagProductAttributes.size();
                for (int i = 0; i < size; i++) {
                    StringBuilder tagBuilder = new StringBuilder(20);
                    SdkProductAttribute sdkProductAttribute = tagProductAttributes.get(i);
                    BigDecimal attrVal = DecimalFormatUtil.parse(sdkProductAttribute.getAttributeValue());
                    StringBuilder attrBuilder = new StringBuilder(32).append("(").append(DecimalFormatUtil.formatCompact(attrVal)).append(")");
                    tagBuilder.append(sdkProductAttribute.getAttributeName() + attrBuilder);
                    if (sdkProductAttribute.getSelectedQty() > 1) {
                        tagBuilder.append("X").append(sdkProductAttribute.getSelectedQty());
                    }
                    // Inflated with no parent, so the layout's root parameters are not applied and
                    // the chip is sized by the PredicateLayout it is added to.
                    TextView tagTv = (TextView) inflater.inflate(R.layout.adapter_main_sale_list_tag_ll, null);
                    tagTv.setText(tagBuilder.toString());
                    tagLayout.addView(tagTv);
                }
                tagLayout.setVisibility(View.VISIBLE);
            } else {
                tagLayout.setVisibility(View.GONE);
            }
        }

        /**
         * Shows one chip per guider name, reusing the tag chip layout, and hides the layout when
         * there are none.
         */
        private void bindGuiders(Product product) {
            guiderLayout.removeAllViews();
            guiderLayout.setViewMargin(0, 0, 4, 4);
            List<SdkGuider> guiders = product.getSdkGuiders();
            if (ListUtil.isNotEmpty(guiders)) {
                int size = guiders.size();
                for (int i = 0; i < size; i++) {
                    TextView tagTv = (TextView) inflater.inflate(R.layout.adapter_main_sale_list_tag_ll, null);
                    tagTv.setText(guiders.get(i).getName());
                    guiderLayout.addView(tagTv);
                }
                guiderLayout.setVisibility(View.VISIBLE);
            } else {
                guiderLayout.setVisibility(View.GONE);
            }
        }

        private void bindRemarks(Product product) {
            String remarks = product.getRemarks();
            //显示备注
            if (StringUtil3.isNotEmpty(remarks)) {
                // The remark is appended directly after the localized remark label text.
                remarkTv.setText(ManagerApp.getInstance().getText(R.string.self_order_remark) + remarks);
                remarkTv.setVisibility(View.VISIBLE);
            } else {
                remarkTv.setText("");
                remarkTv.setVisibility(View.GONE);
            }
        }

        /**
         * The discount list must be non-null; it is read without a null check.
         */
        private void bindPriceInfo(Product product) {
            List<DiscountType> discountTypeList = product.getDiscountTypes();
            // The badge shows when there are discounts and either more than one type or a single
            // type that is neither NONE nor PROMOTION_GROUP, e.g. [NONE] or [PROMOTION_GROUP] hide
            // it while [NONE, X] shows it.
            if (discountTypeList.isEmpty() == false && (discountTypeList.size() != 1 || (!discountTypeList.contains(DiscountType.NONE) && !discountTypeList.contains(DiscountType.PROMOTION_GROUP)))) {
                promotionTv.setVisibility(View.VISIBLE);
                // The struck original price is the sell price, shown next to the discounted price.
                originalPriceTv.setText(CurrencyConfig.symbol + DecimalFormatUtil.format(product.getSdkProduct().getSellPrice()));
                originalPriceTv.setVisibility(View.VISIBLE);
                // The activated state lets the price text's selectors style a discounted price
                // differently.
                priceTv.setActivated(true);
            } else {
                promotionTv.setVisibility(View.GONE);
                originalPriceTv.setVisibility(View.GONE);
                priceTv.setActivated(false);
            }

            // The pass-product mark needs both the pass-product setting on and a pass cost set on
            // the product.
            if (SaleSettings.isPassProductEnabled() && product.getSdkCustomerPassProductCost() != null) {
                passProductMarkTv.setVisibility(View.VISIBLE);
            } else {
                passProductMarkTv.setVisibility(View.GONE);
            }
        }

        /**
         * Nested list of a group's member products; it holds the group's own list object, not a
         * copy, so the outer tap handler and this adapter read the same members.
         */
        class SubProductAdapter extends BaseAdapter {

            private List<Product> products;
            private String groupType;

            SubProductAdapter(List<Product> products, String groupType) {
                this.products = products;
                this.groupType = groupType;
            }

            @Override
            public int getCount() {
                return products.size();
            }

            @Override
            public Object getItem(int position) {
                // Unlike the outer adapter, this returns the Product itself.
                return products.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Product subProduct = products.get(position);
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.adapter_sale_sub_product, parent, false);
                }
                SubProductViewHolder viewHolder = (SubProductViewHolder) convertView.getTag();
                if (viewHolder == null) {
                    viewHolder = new SubProductViewHolder();
                }
                // Same identity check as the outer row: a view already showing this Product object
                // is not rebound.
                if (viewHolder.product == null || viewHolder.product != subProduct) {
                    viewHolder.bindViews(convertView);
                    viewHolder.bind(subProduct);
                    convertView.setTag(viewHolder);
                }
                Logger.i("SubProductAdapter getView");
                return convertView;
            }

            class SubProductViewHolder {

                Product product;
                TextView nameTv;
                TextView numTv;
                TextView tagTv;


                public void bindViews(View view) {
                    nameTv = view.findViewById(R.id.plu_name_tv);
                    numTv = view.findViewById(R.id.plu_num_tv);
                    tagTv = view.findViewById(R.id.tag_tv);
                }

                public void bind(Product product) {
                    this.product = product;

                    // Members use the display-name helper rather than the name-plus-spec join used
                    // for main products.
                    nameTv.setText(ProductDisplayUtil.getDisplayName(product.getSdkProduct()));
                    numTv.setText(DecimalFormatUtil.format(product.getQty()));

                    bindTagText();
                }

                /**
                 * Writes one line of remarks followed by the tags, e.g. remark "no ice" and one
                 * tag give "no ice, " then that tag's text; the view is hidden when both parts are
                 * empty.
                 */
                private void bindTagText() {
                    StringBuffer subProductBuffer = new StringBuffer(20);
                    List<SdkProductAttribute> subTagProductAttributes = product.getTags();
                    if (ListUtil.isNotEmpty(subTagProductAttributes)) {
                        int size = subTagProductAttributes.size();
                        for (int j = 0; j < size; j++) {
                            SdkProductAttribute sdkProductAttribute = subTagProductAttributes.get(j);

                            BigDecimal attrVal;

                            // Inside a promotion group the tag's original attribute value is shown
                            // instead of its current value.
                            if ("PROMOTION_GROUP".equals(groupType)) {
                                attrVal = DecimalFormatUtil.parse(sdkProductAttribute.getOriginalAttributeValue());
                            } else {
                                attrVal = DecimalFormatUtil.parse(sdkProductAttribute.getAttributeValue());

                            }

                            StringBuilder attrBuilder = new StringBuilder(32).append("(").append(DecimalFormatUtil.formatCompact(attrVal)).append(")");
                            subProductBuffer.append(sdkProductAttribute.getAttributeName() + attrBuilder);
                            if (sdkProductAttribute.getSelectedQty() > 1) {
                                subProductBuffer.append("X").append(sdkProductAttribute.getSelectedQty());
                            }

                            // Tags are separated by a bare comma with none after the last, while
                            // remarks and tags are joined by a comma and space.
                            if (j != size - 1) {
                                subProductBuffer.append(",");
                            }
                        }
                    }

                    StringBuilder stringBuilder = new StringBuilder(20);
                    String subRemarks = product.getRemarks();
                    //显示备注
                    if (!StringUtil3.isEmpty(subRemarks)) {
                        if (stringBuilder.length() > 0) {
                            stringBuilder.append(", ");
                        }
                        stringBuilder.append(subRemarks);
                    }

                    if (subProductBuffer.length() > 0) {
                        if (stringBuilder.length() > 0) {
                            stringBuilder.append(", ");
                        }
                        stringBuilder.append(subProductBuffer.toString());
                    }

                    if (stringBuilder.length() > 0) {
                        tagTv.setText(stringBuilder.toString());
                        tagTv.setVisibility(View.VISIBLE);
                    } else {
                        tagTv.setText("");
                        tagTv.setVisibility(View.GONE);
                    }
                }

            }

        }
    }
}
