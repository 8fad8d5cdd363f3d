/*
 * Shows held receipts in an expandable list. Each group is one HangReceipt, and each child is one
 * of its products. Group rows show the receipt time, a label, the total quantity and an optional
 * remark. Product rows show a discount badge, a 1-based index, the name, quantity, price,
 * subtotal, tag and remark chips, and an optional kitchen-state badge. View holders are kept in
 * view tags and rebind only when their group index or product changes; the kitchen state and the
 * activated (selected) look are reapplied on every child call. Selection comes from
 * setSelectedPositions or toggleSelection, and both call notifyDataSetChanged.
 */
package cn.valririo.www.valririo_pos_android_new.activity.hang;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import res.ResUtils;
import cn.leapad.valririo.checkout.vo.DiscountType;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R;
import cn.valririo.www.util.SaleSettings;
import cn.valririo.www.util.StringUtil2;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.DecimalFormatUtil;
import cn.valririo.www.util.StringUtil3;
import cn.valririo.www.view.PredicateLayout;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import logging.Logger;

import java.math.BigDecimal;
import java.util.List;

public class HangOrderAdapter extends BaseExpandableListAdapter {
    public static final int ITEM_PADDING = ResUtils.dp2px(2);
    /**
     * The caller's list is kept by reference, so each group position is an index into it, and its
     * changes appear after notifyDataSetChanged.
     */
    private List<HangReceipt> receipts;
    /**
     * Rows whose position is in this list are drawn activated; null means none. The check uses
     * contains, so ProductPosition equality decides the match.
     */
    private List<HangGetFragment.ProductPosition> selectedPositions;
    // 当前选中的组和子项位置
    private int selectedGroupPos = -1;
    /**
     * A value of -1 in both fields means nothing is selected. Only toggleSelection changes them;
     * setSelectedPositions leaves them as they are.
     */
    private int selectedChildPos = -1;

    public HangOrderAdapter(List<HangReceipt> receipts) {
        this.receipts = receipts;
    }

    @Override
    public int getGroupCount() {
        Logger.i("getGroupCount = " + receipts.size());
        return this.receipts.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        Logger.i("groupPosition = " + groupPosition + ", getChildrenCount = " + receipts.get(groupPosition).getProducts().size());
        // The child count is the number of products in the receipt at this index, so groupPosition
        // must be within receipts.
        return this.receipts.get(groupPosition).getProducts().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    /**
     * Stores the given list as it is and redraws. A later toggleSelection replaces it with a new
     * list built from the single-selection fields.
     */
    public void setSelectedPositions(List<HangGetFragment.ProductPosition> selectedPositions) {
        this.selectedPositions = selectedPositions;
        notifyDataSetChanged(); // 刷新列表
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions, which matches hasStableIds returning false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        Context context = parent.getContext();

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.adapter_hang_order_title, null);
        }

        GroupViewHolder holder = (GroupViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new GroupViewHolder(convertView);
        }
        // A reused view whose holder already shows this group index skips binding and keeps the
        // text from its last bind at that index.
        if (holder.groupPos != groupPosition) {
            holder.bindGroup(groupPosition);
            // Setting the tag lets the next reuse of this view find the holder and its groupPos.
            convertView.setTag(holder);
        }

        // 组标题不响应点击
        convertView.setEnabled(false);

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        Context context = parent.getContext();

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.adapter_hang_order_product, null);
        }

        // 获取当前的 Product 对象
        Product product = receipts.get(groupPosition).getProducts().get(childPosition);
        // This writes 0 into the product itself, so bindState later reads 0 and takes its final
        // else branch (not serving), the same look as null.
        if (product.getFlag() == null) {
            product.setFlag(0);
        }
        Logger.i("getChildView product = " + product.getSdkProduct().getName() + ", flag = " + product.getFlag());
        ProductViewHolder holder = (ProductViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new ProductViewHolder(convertView);
        }

        // Binding runs only when the holder's last product is not equal to this one. Otherwise the
        // text views keep their earlier content.
        if (holder.product == null || !holder.product.equals(product)) {
            holder.bind(product, receipts.get(groupPosition).getDatetime(), childPosition);
            convertView.setTag(holder);
        }

        // Kitchen state is applied on every call, outside the equality check above, so a changed
        // flag shows even without a rebind.
        bindState(product, holder);

        // A fresh position is built only to compare with the selection list.
        HangGetFragment.ProductPosition productPosition = new HangGetFragment.ProductPosition(groupPosition, childPosition);
        // 根据选中位置设置激活状态
        if (selectedPositions != null && selectedPositions.contains(productPosition)) {
            convertView.setActivated(true);
        } else {
            convertView.setActivated(false);
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Chooses the kitchen badge look. If the setting is off, the badge is GONE. The one listed uid
     * gets INVISIBLE, which keeps its space. Time products get empty text and are neither enabled
     * nor activated. All other products are styled by flag.
     */
    private void bindState(Product product, ProductViewHolder holder) {
        if (!SaleSettings.isShowKitchenState()) {
            holder.stateView.setVisibility(View.GONE);
        } else {
            if (product.getSdkProduct().getUid() == 999912388869479999L) {
                holder.stateView.setVisibility(View.INVISIBLE);
            } else {
                if (product.getSdkProduct().isTimeProduct()) {
                    //使用时间商品挂单，状态不变
                    holder.stateView.setText("");
                    holder.stateView.setEnabled(false);
                    holder.stateView.setActivated(false);
                } else {
                    // Flag 1 shows served, 2 shows quick, and null or any other value (0 included)
                    // shows not serving with the waiting colour and background.
                    Integer flag = product.getFlag();
                    if (flag == null) {
                        holder.stateView.setText(R.string.kitchenNotServing);
                        holder.stateView.setTextColor(ResUtils.getColor(R.color.hang_waiting));
                        holder.stateView.setBackgroundResource(R.drawable.hang_product_state_wait);
                    } else if (flag == 1) {
                        holder.stateView.setText(R.string.kitchenServed);
                        holder.stateView.setTextColor(ResUtils.getColor(R.color.hang_on_table));
                        holder.stateView.setBackgroundResource(R.drawable.hang_product_state_on_table);
                    } else if (flag == 2) {
                        holder.stateView.setText(R.string.kitchenQuick);
                        holder.stateView.setTextColor(ResUtils.getColor(R.color.hang_quickly));
                        holder.stateView.setBackgroundResource(R.drawable.hang_product_state_quickly);
                    } else {
                        holder.stateView.setText(R.string.kitchenNotServing);
                        holder.stateView.setTextColor(ResUtils.getColor(R.color.hang_waiting));
                        holder.stateView.setBackgroundResource(R.drawable.hang_product_state_wait);
                    }
                }
                // The badge is made visible for time products too, so they show an empty, disabled
                // badge.
                holder.stateView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Single-selection toggle. With (1,2) selected, toggling (1,2) clears it, while toggling (0,0)
     * moves the selection there. Passing -1 for either argument clears the selection.
     */
    public void toggleSelection(int groupPos, int childPos) {
        Logger.i("showDelProduct.groupPos = " + groupPos + ", childPos = " + childPos);
        if (groupPos != -1 && childPos != -1) {
            if (groupPos == selectedGroupPos && childPos == selectedChildPos) {
                selectedGroupPos = -1;
                selectedChildPos = -1;
            } else {
                selectedGroupPos = groupPos;
                selectedChildPos = childPos;
            }
        } else {
            selectedGroupPos = -1;
            selectedChildPos = -1;
        }
        // A new list is assigned, so a list given earlier to setSelectedPositions is not modified.
        // It holds zero or one position.
        selectedPositions = new java.util.ArrayList<>();
        if (selectedGroupPos != -1) {
            selectedPositions.add(new HangGetFragment.ProductPosition(selectedGroupPos, selectedChildPos));
        }
        notifyDataSetChanged();
    }

    /**
     * Caches the title views. groupPos starts at -1, so the first getGroupView call always binds.
     */
    class GroupViewHolder {

        int groupPos = -1;
        TextView infoView;
        TextView remarkView;

        GroupViewHolder(View view) {
            infoView = view.findViewById(R.id.info_tv);
            remarkView = view.findViewById(R.id.remark_tv);
        }


        /**
         * Group 0 gets the hang_list_commit label and every other group gets hang_list_add. The
         * quantities are then summed: products without a time attribute add getQty, and products
         * with one add getHangItemTimeQty for the receipt time. For example, quantities 1 and 2
         * give 3.
         */
        void bindGroup(int groupPos) {
            HangReceipt receipt = receipts.get(groupPos);
            String name = ResUtils.getString(R.string.hang_list_add);
            if (groupPos == 0) {
                name = ResUtils.getString(R.string.hang_list_commit);
            }

            BigDecimal totalQty = BigDecimal.ZERO;
            BigDecimal itemQty;
            String dateTime = receipt.getDatetime();
            for (Product product : receipt.getProducts()) {
                if (product.getSdkProduct().getTimeAttribute() == null) {
                    itemQty = product.getQty();
                } else {
                    itemQty = product.getHangItemTimeQty(dateTime);
                }

                totalQty = totalQty.add(itemQty);
            }

            // substring(5, 16) keeps characters 5 to 15 and throws StringIndexOutOfBoundsException
            // when the datetime is shorter than 16 characters. For a value laid out as yyyy-MM-dd
            // HH:mm:ss, it keeps MM-dd HH:mm.
            String info = receipt.getDatetime().substring(5, 16) + name + DecimalFormatUtil.formatQty(totalQty) + ResUtils.getString(R.string.cnt_jian);
            String remark = receipt.getRemark();

            infoView.setText(info);
            // The remark line is hidden when the remark is null or empty, so an earlier bind's
            // remark does not linger.
            if (!StringUtil3.isNullOrEmpty(remark)) {
                remarkView.setText(ResUtils.getString(R.string.remark) + ": " + remark);
                remarkView.setVisibility(View.VISIBLE);
            } else {
                remarkView.setVisibility(View.GONE);
            }

            // Recorded after binding so that getGroupView can skip rebinding the same index.
            this.groupPos = groupPos;
        }
    }

    /**
     * The product field holds the last bound product for the equality check in getChildView.
     */
    private class ProductViewHolder {
        Product product;

        TextView discountView;
        TextView numView;
        TextView nameView;
        TextView qtyView;
        TextView priceView;
        TextView subtotalView;
        AppCompatTextView stateView;
        PredicateLayout tagLayout;
        View itemView;

        ProductViewHolder(View itemView) {
            this.itemView = itemView;
            discountView = itemView.findViewById(R.id.discount_tv);
            numView = itemView.findViewById(R.id.num_tv);
            nameView = itemView.findViewById(R.id.name_tv);
            qtyView = itemView.findViewById(R.id.qty_tv);
            priceView = itemView.findViewById(R.id.price_tv);
            subtotalView = itemView.findViewById(R.id.subtotal_tv);
            stateView = itemView.findViewById(R.id.state_tv);
            tagLayout = itemView.findViewById(R.id.tag_pl);
        }

        /**
         * position is the child index within the receipt, shown 1-based.
         */
        void bind(Product product, String receiptDateTime, int position) {
            // A nonzero gift parent uid marks a free item, and that badge takes precedence over
            // any discount badge.
            if (product.getGiftParentProductUid() != 0) {
                discountView.setText(R.string.product_print_free);
                discountView.setVisibility(View.VISIBLE);
            } else {
                List<DiscountType> discountTypes = product.getDiscountTypes();
                // The badge is hidden when there are no discount types or only NONE. For example,
                // [NONE] hides it, while [NONE, another type] shows the sale badge.
                if (discountTypes.isEmpty() || (discountTypes.size() == 1 && discountTypes.contains(DiscountType.NONE))) {
                    discountView.setVisibility(View.GONE);
                } else {
                    discountView.setText(R.string.for_sale);
                    discountView.setVisibility(View.VISIBLE);
                }
            }

            SdkProduct sdkProduct = product.getSdkProduct();

            String remarks = product.getRemarks();
            List<SdkProductAttribute> tags = product.getTags();
            // A non-empty attribute6 is appended after a hyphen before formatting. For example,
            // name Tea and attribute6 Large become Tea-Large.
            String name = sdkProduct.getAttribute6();
            StringBuilder sb = new StringBuilder(sdkProduct.getName());
            if (!TextUtils.isEmpty(name)) {
                sb.append("-").append(name);
            }

            sb = StringUtil2.formatProductName(sb);

            numView.setText(DecimalFormatUtil.formatNumber(position + 1));
            nameView.setText(sb.toString());

            // Time products show an elapsed-time text measured from the receipt time instead of a
            // quantity.
            if (sdkProduct.isTimeProduct()) {
                //时间商品查询时长
                qtyView.setText(product.getHangItemPassTime(receiptDateTime));
            } else {
                qtyView.setText(DecimalFormatUtil.formatQty(product.getQty()));
            }
            BigDecimal price = sdkProduct.getSellPrice();
            //如果是时间商品用最低消费金额计算价格
            if (product.getSdkProduct().isTimeProduct()) {
                price = product.getSdkProduct().getTimeAttribute().getAtLeastAmount();
            }

            priceView.setText(DecimalFormatUtil.formatAmount(price));

            // The subtotal comes from the product's own amount and is not recomputed from price
            // and quantity.
            subtotalView.setText(DecimalFormatUtil.formatAmount(product.getAmount()));

            // Cleared first because holders are reused, and chips from a previous bind would
            // otherwise pile up.
            tagLayout.removeAllViews();
            // The chip area is hidden only when the remarks are empty and there are no tags.
            if (StringUtil3.isNullOrEmpty(remarks) && !ListUtil.isNotEmpty(tags)) {
                tagLayout.setVisibility(View.GONE);
            } else {
                if (ListUtil.isNotEmpty(tags)) {
                    String tagPriceTip;
                    BigDecimal tagPrice;
                    for (int i = 0, len = product.getTags().size(); i < len; i++) {
                        SdkProductAttribute tag = tags.get(i);
                        tagPriceTip = "";
                        // The attribute value is parsed as a BigDecimal, so a non-numeric value
                        // throws NumberFormatException. A positive value gets a (+amount) suffix,
                        // a negative one gets (amount), and zero gets none.
                        tagPrice = new BigDecimal(tag.getAttributeValue());
                        if (tagPrice.signum() == 1) {
                            tagPriceTip = "(+" + DecimalFormatUtil.formatAmount(tagPrice) + ")";
                        } else if (tagPrice.signum() == -1) {
                            tagPriceTip = "(" + DecimalFormatUtil.formatAmount(tagPrice) + ")";
                        }

                        // A selected quantity above 1 replaces the price suffix. For example,
                        // quantity 3 shows X3 with no price.
                        if (tag.getSelectedQty() > 1) {
                            tagPriceTip = "X" + tag.getSelectedQty();
                        }

                        @SuppressLint("InflateParams")
                        View childView = View.inflate(itemView.getContext(), R.layout.remark_phrase_tv, null);
                        TextView childTv = childView.findViewById(R.id.tag_tv);
                        childTv.setText(StringUtil2.formatAttributeName(tag.getAttributeName()) + tagPriceTip);
                        tagLayout.addView(childView);
                    }
                }

                // The remark chip is added after all tag chips.
                if (StringUtil3.isNotNullOrEmpty(remarks)) {
                    @SuppressLint("InflateParams")
                    View childView = View.inflate(itemView.getContext(), R.layout.remark_phrase_tv, null);
                    TextView childTv = childView.findViewById(R.id.tag_tv);
                    childTv.setText(ResUtils.getString(R.string.remark) + ": " + remarks);
                    tagLayout.addView(childView);
                }
                tagLayout.setVisibility(View.VISIBLE);
            }

            // Stored last, so the equality check in getChildView sees this product only once
            // binding has finished.
            this.product = product;
        }
    }
}
