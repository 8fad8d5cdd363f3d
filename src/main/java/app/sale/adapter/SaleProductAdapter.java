/*
 * Renders the current sale's cart as list rows, where each GroupProduct is either a single main
 * product or a bundle whose members appear in a nested list. getView inflates one of two row
 * layouts depending on ModeChecker.isNewLayout(), keeps a ProductViewHolder as the view's tag, and
 * rebinds only when that holder last showed a different GroupProduct object. The holder's bind
 * fills name, quantity, price and subtotal, and merges the results of bindDiscount, bindRemarks
 * and a quantity check to decide whether the extra row stays visible. Delete taps go to the
 * OnItemDeleteListener with the row position, while taps on bundle members go to the hosting
 * MainActivity.
 */
package app.sale.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import common.ModeChecker;
import res.ResUtils;
import cn.leapad.valririo.checkout.vo.DiscountType;
import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.mo.Product;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R;
import cn.valririo.www.util.ClickUtil;
import cn.valririo.www.util.DecimalFormatUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.SaleSettings;
import cn.valririo.www.util.StringUtil2;
import cn.valririo.www.util.StringUtil3;
import cn.valririo.www.util.UnitUtil;
import cn.valririo.www.view.StaticListView;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkProductBatch;

import java.math.BigDecimal;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import config.AppConfig;
import config.CategoryConfig;
import config.CurrencyConfig;

import product.ProductDisplayUtil;

import logging.Logger;

/**
 * Row labels are resolved once in the constructor and shared by every holder, and the group list
 * is copied into the adapter's own CopyOnWriteArrayList.
 */
public class SaleProductAdapter extends BaseAdapter {
    /** Quantity text size (sp) of rows other than time products. */
    private static final int QTY_TEXT_SIZE = 16;

    /**
     * Used for the inflater service and, in bundle rows, cast to MainActivity when a member is
     * tapped, so it must be that activity whenever bundles can be shown.
     */
    private Context context;
    /**
     * Filled once in the constructor from the given list, so later changes to that source list are
     * not seen by this adapter.
     */
    private List<GroupProduct> products;
    /**
     * May stay null, in which case delete taps do nothing.
     */
    private OnItemDeleteListener listener;
    private LayoutInflater inflater;

    /**
     * Localized prefixes loaded in the constructor and used for the subtotal, discount and
     * selling-price texts.
     */
    private String subtotalLabel;
    private String discountLabel;
    private String sellPriceLabel;


    /**
     * Per-row view cache stored as the row's tag; groupProduct records which group object was last
     * bound so getView can skip rebinding it.
     */
    private class ProductViewHolder {
        private TextView indexTv;
        private TextView pluNameTv;
        private TextView pluNumTv;
        private TextView priceTv;
        private TextView subtotalTv;

        ImageButton deleteButton;
        LinearLayout extLayout;
        ImageView discountIcon;
        LinearLayout tagLayout;
        LinearLayout discountLayout;
        LinearLayout subtotalLayout;
        TextView tagTv;
        TextView discountTv;


        StaticListView groupListView;


        GroupProduct groupProduct;

        /**
         * Returns true when the product has a real discount, meaning its discount list is neither
         * empty nor holds only NONE. When selling-price display is on, discountTv shows the
         * discounted unit price and the discount row stays visible either way. Otherwise it shows
         * the promotion amount, and the row is hidden when there is no discount.
         */
        private boolean bindDiscount(Product product) {
            List<DiscountType> discountTypes = product.getDiscountTypes();
            BigDecimal discountedSellPrice = product.getDiscountedSellPrice();
            if (SaleSettings.showSellingPrice()) {
                discountTv.setText(sellPriceLabel + CurrencyConfig.symbol + DecimalFormatUtil.formatPrice(discountedSellPrice));
            }

            if (!discountTypes.isEmpty() && (discountTypes.size() != 1 || !discountTypes.contains(DiscountType.NONE))) {
                discountIcon.setImageResource(R.drawable.promotion);
                discountIcon.setVisibility(View.VISIBLE);
                // Amount minus quantity times list price minus tag surcharges leaves only the
                // promotion's effect; e.g. amount 18, qty 2, price 10 and tags 0 give -2.
                BigDecimal promotionAmount = product.getAmount().subtract(product.getQty().multiply(product.getSdkProduct().getSellPrice())).subtract(product.getTagsAmount());//促销优惠
                if (!SaleSettings.showSellingPrice()) {
                    discountTv.setText(discountLabel + ": " + DecimalFormatUtil.formatNumber(promotionAmount));
                }
                discountLayout.setVisibility(View.VISIBLE);

                return true;
            } else {
                discountIcon.setVisibility(View.GONE);
                discountLayout.setVisibility(SaleSettings.showSellingPrice() ? View.VISIBLE : View.GONE);

                return false;
            }
        }

        /**
         * Bundle rows use this on their first member: no discounts, or PROMOTION_COMBO alone,
         * hides the icon and discount row, anything else shows the promotion icon. In that case
         * discountLayout is left as the caller set it.
         */
        private boolean bindPromotion(Product product) {
            List<DiscountType> discountTypes = product.getDiscountTypes();
            if (discountTypes.isEmpty() || (discountTypes.size() == 1 && discountTypes.contains(DiscountType.PROMOTION_COMBO))) {
                discountIcon.setVisibility(View.GONE);
                discountLayout.setVisibility(View.GONE);
                return false;
            } else {
                discountIcon.setImageResource(R.drawable.promotion);
                discountIcon.setVisibility(View.VISIBLE);
                return true;
            }
        }

        /**
         * Builds one remark text from attribute tags, the free-text remark, batch numbers and the
         * package option, writes it to tagTv and returns whether any text was shown. Visibility is
         * switched on tagLayout when one is given, else on tagTv itself, which is how member rows
         * reuse this with a null layout.
         */
        private boolean bindRemarks(Product product, TextView tagTv, LinearLayout tagLayout) {
            // remark
            //属性备注
            StringBuffer attrBf = new StringBuffer(20);
            List<SdkProductAttribute> attributes = product.getTags();
            if (ListUtil.isNotEmpty(attributes)) {
                int size = attributes.size();
                for (int i = 0; i < size; i++) {
                    SdkProductAttribute sdkProductAttribute = attributes.get(i);
                    BigDecimal newAttributeValue = DecimalFormatUtil.toDecimal(sdkProductAttribute.getAttributeValue());
                    BigDecimal originalValue = DecimalFormatUtil.toDecimal(sdkProductAttribute.getOriginalAttributeValue());
                    // Difference between the charged and original attribute value: original 3 and
                    // charged 5 append +2 after the original price, charged 2 appends -1 with its
                    // sign from the number itself, and equal values append nothing.
                    BigDecimal tagPriceModifier = newAttributeValue.subtract(originalValue);

                    StringBuilder tagPrice = (new StringBuilder(32)).append("(").append(DecimalFormatUtil.formatPrice(originalValue));
                    if (tagPriceModifier.compareTo(BigDecimal.ZERO) < 0) {
                        tagPrice.append(DecimalFormatUtil.formatNumber(tagPriceModifier));
                    } else if (tagPriceModifier.compareTo(BigDecimal.ZERO) > 0) {
                        tagPrice.append('+').append(DecimalFormatUtil.formatNumber(tagPriceModifier));
                    }
                    tagPrice.append(")");

                    attrBf.append(StringUtil2.toDisplayText(sdkProductAttribute.getAttributeName()) + tagPrice);
                    // A suffix such as X3 is added only when the attribute was selected more than
                    // once.
                    if (sdkProductAttribute.getSelectedQty() > 1) {
                        attrBf.append("X").append(sdkProductAttribute.getSelectedQty());
                    }

                    // Separates attributes with commas, with none after the last one.
                    if (i != size - 1) {
                        attrBf.append(",");
                    }
                }
            }
            StringBuilder productRemark = new StringBuilder(20);
            String userRemark = product.getRemarks();
            if (attrBf.length() > 0) {
                if (productRemark.length() > 0) {
                    productRemark.append(", ");
                }
                productRemark.append(attrBf.toString());
            }
            // The user's own remark follows the attribute text, joined by a comma and space when
            // both exist.
            if (!StringUtil3.isEmpty(userRemark)) {
                if (productRemark.length() > 0) {
                    productRemark.append(", ");
                }
                productRemark.append(userRemark);
            }

            //product batches
            List<SdkProductBatch> batches = product.getProductBatches();
            if (ListUtil.isNotEmpty(batches)) {
                StringBuilder sb = new StringBuilder();
                sb.append(ResUtils.getString(R.string.product_batch)).append(":");
                for (SdkProductBatch batch : batches) {
                    sb.append(batch.getProductBatch().getBatchNo()).append(",");
                }

                // Drops the comma that follows the last batch number; the batch list is non-empty
                // here, so at least one comma is present.
                String productBatchStr = sb.substring(0, sb.length() - 1);
                // Batch numbers go on their own line when other remark text precedes them.
                if (productRemark.length() > 0) {
                    productRemark.append("\n").append(productBatchStr);
                } else {
                    productRemark.append(productBatchStr);
                }
            }

            if (product.getPackageOption() != null) {
                // The package option's text is appended directly, with no separator.
                productRemark.append(product.getPackageOption().getRemarkStr());
            }
            if (productRemark.length() > 0) {
                tagTv.setText(productRemark.toString());
                if (tagLayout != null) {
                    tagLayout.setVisibility(View.VISIBLE);
                } else {
                    tagTv.setVisibility(View.VISIBLE);
                }
                return true;
            } else {
                tagTv.setText("");
                if (tagLayout != null) {
                    tagLayout.setVisibility(View.GONE);
                } else {
                    tagTv.setVisibility(View.GONE);
                }
                return false;
            }
        }

        /**
         * Runs on every rebind, not only when the holder is created, so the fields always match
         * the view being bound.
         */
        public void bindViews(View convertView) {
            discountIcon = convertView.findViewById(R.id.discount_icon);
            indexTv = convertView.findViewById(R.id.no_tv);
            pluNameTv = convertView.findViewById(R.id.plu_name_tv);
            pluNumTv = convertView.findViewById(R.id.plu_num_tv);
            priceTv = convertView.findViewById(R.id.price_tv);
            deleteButton = convertView.findViewById(R.id.del_ib);
            extLayout = convertView.findViewById(R.id.ext_ll);
            tagLayout = convertView.findViewById(R.id.tag_ll);
            discountLayout = convertView.findViewById(R.id.discount_ll);
            subtotalLayout = convertView.findViewById(R.id.subtotal_ll);
            tagTv = convertView.findViewById(R.id.tag_tv);
            discountTv = convertView.findViewById(R.id.discount_tv);
            subtotalTv = convertView.findViewById(R.id.subtotal_tv);
            groupListView = convertView.findViewById(R.id.group_product_ls);
        }

        /**
         * The position is captured by the click listeners, so callbacks report the position at
         * bind time. A non-null main product is drawn as one product line; a null one means the
         * group is a bundle drawn with its member list.
         */
        public void bind(final int position, GroupProduct groupProduct) {
            this.groupProduct = groupProduct;
            final Product product = groupProduct.getMainProduct();

            indexTv.setText(DecimalFormatUtil.formatInt(position + 1));
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rapid repeated taps are ignored so one press cannot fire the callback twice.
                    if (ClickUtil.isFastClick()) {
                        return;
                    }

                    if (listener != null) {
                        listener.onItemDelete(position);
                    }
                }
            });

            if (product != null) {
                boolean tagVisible = false;

                // discount
                tagVisible |= bindDiscount(product);

                // remark
                tagVisible |= bindRemarks(product, tagTv, tagLayout);

                // a quantity other than one also keeps the extra row visible
                tagVisible |= product.getQty().compareTo(BigDecimal.ONE) != 0;
                // Only the new layout hides the extra row, and only when there is no discount, no
                // remark and a quantity of exactly one; the old layout always shows it.
                if (!tagVisible && ModeChecker.isNewLayout()) {
                    extLayout.setVisibility(View.GONE);
                } else {
                    extLayout.setVisibility(View.VISIBLE);
                }

                SdkProduct sdkProduct = product.getSdkProduct();

                // The suffix name is joined to the product name with a dash only when it is
                // non-empty.
                String pluName = ProductDisplayUtil.getSuffixName(product.getSdkProduct());
                StringBuilder productStr = new StringBuilder(ProductDisplayUtil.getProductName(product.getSdkProduct(), false));
                if (!TextUtils.isEmpty(pluName)) {
                    productStr.append("-").append(pluName);
                }

                pluNameTv.setText(productStr.toString());

                // The size is reset first because a recycled row may still carry the larger size
                // set for time products.
                pluNumTv.setTextSize(QTY_TEXT_SIZE);
                if (sdkProduct.isTimeProduct()) {
                    // Time products show their quantity converted to time text in a larger 24sp
                    // font.
                    pluNumTv.setText(product.covertQty2Time());
                    pluNumTv.setTextSize(24);
                } else if (SaleSettings.useUnitQtyFormat()) {
                    // With unit formatting on, the uepay flavor shows quantity with its base unit,
                    // weighed items show weight plus the unit only when the weight-unit setting is
                    // on, and others use formatScale with 3.
                    if (CategoryConfig.flavor.equals("uepay")) {
                        pluNumTv.setText(UnitUtil.formatQtyWithUnit(sdkProduct.getBaseUnitName(), product.getQty()));
                    } else if (sdkProduct.isWeighting()) {
                        String weightingUnit = config.AppConfig.showWeightUnit() ? UnitUtil.formatUnit(product.getSdkProduct().getBaseUnitName()) : "";
                        pluNumTv.setText(DecimalFormatUtil.formatWeight(product.getQty()) + weightingUnit);
                    } else {
                        pluNumTv.setText(DecimalFormatUtil.formatScale(product.getQty(), "0", 3));
                    }
                } else {
                    pluNumTv.setText(DecimalFormatUtil.formatNumber(product.getQty()));
                }

                // The new layout shows the list unit price, or a time product's minimum charge,
                // while the old layout shows the discounted unit price.
                if (ModeChecker.isNewLayout()) {
                    BigDecimal unSaleTimePrice = sdkProduct.getSellPrice();
                    BigDecimal sellPrice = product.getSdkProduct().isTimeProduct() ? product.getSdkProduct().getTimeAttribute().getAtLeastAmount() : unSaleTimePrice;
                    priceTv.setText(CurrencyConfig.symbol + DecimalFormatUtil.formatPrice(sellPrice));
                } else {
                    priceTv.setText(CurrencyConfig.symbol + DecimalFormatUtil.formatPrice(product.getDiscountedSellPrice()));
                }


                // product subtotal amount
                BigDecimal amount = product.getAmount();

                // When the product has no stored amount, the subtotal falls back to quantity times
                // list price, e.g. 3 at 2.50 shows 7.50.
                if (amount != null) {
                    subtotalTv.setText(subtotalLabel + ": " + CurrencyConfig.symbol + DecimalFormatUtil.formatPrice(amount));
                } else {
                    BigDecimal subAmount = product.getQty().multiply(product.getSdkProduct().getSellPrice());
                    subtotalTv.setText(subtotalLabel + ": " + CurrencyConfig.symbol + DecimalFormatUtil.formatPrice(subAmount));
                }

                List<DiscountType> discountTypes = product.getDiscountTypes();
                // qty = 1 且 无优惠时不显示小计
                if (ModeChecker.isNewLayout() && BigDecimal.ONE.compareTo(product.getQty()) == 0 && SaleSettings.isEnabled(7) && (discountTypes.isEmpty() || (discountTypes.size() == 1 && discountTypes.contains(DiscountType.NONE)))) {
                    subtotalLayout.setVisibility(View.GONE);
                } else {
                    subtotalLayout.setVisibility(View.VISIBLE);
                }

                // Quantities above one show a subtract icon, otherwise a delete icon; the same
                // delete callback fires in both cases.
                if (product.getQty().compareTo(BigDecimal.ONE) > 0) {
                    deleteButton.setImageResource(R.drawable.qty_subtract);
                } else {
                    deleteButton.setImageResource(R.drawable.qty_delete);
                }

                // Clearing the nested adapter stops a recycled bundle row from showing its old
                // members on a product row.
                groupListView.setAdapter(null);
                groupListView.setVisibility(View.GONE);
            } else {
                // The group name is captured here for the member-tap callback.
                final String groupName = groupProduct.getGroupName();

                // group name
                pluNameTv.setText(groupName);
                pluNumTv.setText(DecimalFormatUtil.formatNumber(groupProduct.getGroupQty()));
                pluNumTv.setTextSize(QTY_TEXT_SIZE);

                BigDecimal unSaleTimePrice = groupProduct.getGroupOriginalPrice();
                BigDecimal sellPrice = groupProduct.getGroupSubtotal();
                priceTv.setText(CurrencyConfig.symbol + DecimalFormatUtil.formatPrice(unSaleTimePrice));
                // The subtotal appears only when it differs from the original price, e.g. 30
                // against 25 shows it, 30 against 30 hides it.
                if (unSaleTimePrice.compareTo(sellPrice) != 0) {
                    subtotalTv.setText(subtotalLabel + ": " + CurrencyConfig.symbol + DecimalFormatUtil.formatPrice(groupProduct.getGroupSubtotal()));
                    subtotalLayout.setVisibility(View.VISIBLE);

                } else {
                    subtotalTv.setText("");
                    subtotalLayout.setVisibility(View.GONE);
                }

                deleteButton.setImageResource(R.drawable.qty_delete);

                tagLayout.setVisibility(View.GONE);
                discountLayout.setVisibility(View.GONE);
                extLayout.setVisibility(View.VISIBLE);

                // group product bind
                final List<Product> products = groupProduct.getGroupProducts();
                // The promotion icon for the whole bundle is decided from the first member alone.
                bindPromotion(products.get(0));

                // A new nested adapter is built on each bind over the group's own member list.
                SubProductAdapter subProductAdapter = new SubProductAdapter(products);
                groupListView.setAdapter(subProductAdapter);
                groupListView.setVisibility(View.VISIBLE);
                groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int subPosition, long id) {
                        if (ClickUtil.isFastClick()) {
                            return;
                        }

                        // The member is read from the group's current list and passed to the
                        // activity with its index, the group name and the outer row position.
                        Product subProduct = groupProduct.getGroupProducts().get(subPosition);
                        Logger.i("subProduct = " + subProduct);
                        ((MainActivity) context).onSubProductClick(subProduct, subPosition, groupName, position, 0);
                    }
                });
            }
             }

        // 捆绑子商品Adapter
        class SubProductAdapter extends BaseAdapter {

            /**
             * The group's list itself, not a copy, so changes to it appear on the next getView.
             */
            private List<Product> products;

            SubProductAdapter(List<Product> products) {
                this.products = products;
            }

            @Override
            public int getCount() {
                return products.size();
            }

            @Override
            public Object getItem(int position) {
                return products.get(position);
            }

            @Override
            public long getItemId(int position) {
                // The position serves as the id, so ids are not stable across changes to the list.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Product product = products.get(position);

                // Inflates only when there is no recycled view to reuse.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.adapter_sale_sub_product, parent, false);
                }

                SubProductViewHolder holder = (SubProductViewHolder) convertView.getTag();
                if (holder == null) {
                    holder = new SubProductViewHolder();
                }

                // Name and quantity are rebound only when the holder last showed a different
                // Product object.
                if (holder.product == null || holder.product != product) {
                    holder.bindViews(convertView);
                    holder.bind(product);
                    convertView.setTag(holder);
                }

                Logger.i("SubProductAdapter getView");

                // Remarks are rebuilt on every call, even when the rest of the binding is skipped;
                // the null layout makes only tagTv's visibility change.
                bindRemarks(product, holder.tagTv, null);


                return convertView;
            }

            class SubProductViewHolder {
                TextView nameTv;
                TextView numTv;
                TextView tagTv;
                Product product;

                public void bindViews(View convertView) {
                    nameTv = convertView.findViewById(R.id.plu_name_tv);
                    numTv = convertView.findViewById(R.id.plu_num_tv);
                    tagTv = convertView.findViewById(R.id.tag_tv);
                }

                public void bind(Product product) {
                    this.product = product;
                    nameTv.setText(ProductDisplayUtil.getProductName(product.getSdkProduct(), true));
                    numTv.setText(DecimalFormatUtil.formatNumber(product.getQty()));
                }
            }
         }
    }





    /**
     * By default the rows come from the shared selling data's group list.
     */
    public SaleProductAdapter(Context context) {
        this(context, AppConfig.sellingData.groupProducts);
    }

    public SaleProductAdapter(Context context, List<GroupProduct> products) {
        this.context = context;
        // The copy-on-write list lets reads happen safely while the list is changed elsewhere.
        this.products = new CopyOnWriteArrayList<>();
        this.products.addAll(products);
        // The inflater is fetched once and shared by the outer and nested adapters.
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.discountLabel = ResUtils.getString(R.string.discount);
        this.subtotalLabel = ResUtils.getString(R.string.subtotal);
        this.sellPriceLabel = ResUtils.getString(R.string.msg_selling_price);
    }

    public void setListener(OnItemDeleteListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // Returns 0 rather than failing when there is no list.
        return products != null ? products.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupProduct groupProduct = products.get(position);

        Logger.i("SaleList3Adapter getView");

        if (convertView == null) {
            // The layout is chosen only when a new row is inflated; recycled rows keep the layout
            // they were created with.
            if (ModeChecker.isNewLayout()) {
                convertView = inflater.inflate(R.layout.adapter_sale_product_new, parent, false);

            } else {
                convertView = inflater.inflate(R.layout.adapter_sale_product_style_1, parent, false);
            }
        }

        ProductViewHolder holder = (ProductViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new ProductViewHolder();
        }

        // The comparison is by reference, so only a different GroupProduct object, or a new
        // holder, triggers bindViews and bind.
        if (holder.groupProduct == null || holder.groupProduct != groupProduct) {
            holder.bindViews(convertView);
            holder.bind(position, groupProduct);
            // Storing the holder on the view lets the next getView for this recycled row find it
            // and its last bound group.
            convertView.setTag(holder);
        }

        return convertView;
    }


}
