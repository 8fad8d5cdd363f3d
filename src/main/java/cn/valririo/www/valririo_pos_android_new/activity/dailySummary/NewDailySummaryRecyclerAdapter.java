/*
 * Expandable list adapter for the daily statement. Each StatementGroup is a parent row with its
 * name and an expand arrow, and its SubTypeStaticsData entries are child rows with name, count and
 * amount. Binding is delegated to two inner view holders. Sum rows built by the activity are drawn
 * bold with the total label, and parent styling follows the expanded state on bind and on toggle.
 */
package cn.valririo.www.valririo_pos_android_new.activity.dailySummary;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R;
import cn.valririo.www.valririo_pos_android_new.view.expandablerecyclerview.ChildViewHolder;
import cn.valririo.www.valririo_pos_android_new.view.expandablerecyclerview.ExpandableRecyclerAdapter;
import cn.valririo.www.valririo_pos_android_new.view.expandablerecyclerview.ParentViewHolder;
import cn.valririo.www.util.DecimalFormatUtil;
import cn.valririo.www.vo.daily_summary.SubTypeStaticsData;

import java.util.List;

import config.CurrencyConfig;

import model.StatementGroup;

/**
 * 日结 适配器
 */
public class NewDailySummaryRecyclerAdapter extends ExpandableRecyclerAdapter<StatementGroup, SubTypeStaticsData, NewDailySummaryRecyclerAdapter.StatementParentViewHolder, NewDailySummaryRecyclerAdapter.StatementChildViewHolder> {

    private LayoutInflater inflater;
    /**
     * Used by the inner holders for strings and theme colours, which is why they are non-static
     * inner classes.
     */
    private Context context;

    public NewDailySummaryRecyclerAdapter(Context context, List<StatementGroup> parentItemList) {
        // The list is the activity's items instance, which the activity refills before calling
        // setParentList.
        super(parentItemList);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public StatementParentViewHolder onCreateParentViewHolder(@NonNull ViewGroup parentViewGroup, int viewType) {
        View parent = inflater.inflate(R.layout.item_daily_statement_parent, parentViewGroup, false);
        return new StatementParentViewHolder(parent);
    }

    @NonNull
    @Override
    public StatementChildViewHolder onCreateChildViewHolder(@NonNull ViewGroup childViewGroup, int viewType) {
        View child = inflater.inflate(R.layout.item_daily_statement_child, childViewGroup, false);
        return new StatementChildViewHolder(child);
    }

    @Override
    public void onBindParentViewHolder(@NonNull StatementParentViewHolder parentViewHolder, int parentPosition, @NonNull StatementGroup subItemParent) {
        parentViewHolder.bind(subItemParent);
    }

    @Override
    public void onBindChildViewHolder(@NonNull StatementChildViewHolder childViewHolder, int parentPosition, int childPosition, @NonNull SubTypeStaticsData subItem) {
        childViewHolder.bind(subItem);
    }

    public class StatementChildViewHolder extends ChildViewHolder<SubTypeStaticsData> {

        private TextView nameView;
        private TextView qtyView;
        private TextView amountView;


        public StatementChildViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name_tv);
            qtyView = itemView.findViewById(R.id.qty_tv);
            amountView = itemView.findViewById(R.id.amount_tv);
        }


        /**
         * Every branch sets all three typefaces because holders are recycled; a holder that once
         * showed a sum row would otherwise stay bold.
         */
        public void bind(SubTypeStaticsData subTypeStaticsData) {
            // Sum rows show the total label instead of their stored name.
            if (subTypeStaticsData.isSumRow()) {
                nameView.setText(context.getString(R.string.total));
                nameView.setTypeface(null, Typeface.BOLD);
                qtyView.setTypeface(null, Typeface.BOLD);
                amountView.setTypeface(null, Typeface.BOLD);
            } else {
                nameView.setText(subTypeStaticsData.getName());
                nameView.setTypeface(null, Typeface.NORMAL);
                qtyView.setTypeface(null, Typeface.NORMAL);
                amountView.setTypeface(null, Typeface.NORMAL);
            }

            // A null count leaves the cell empty rather than showing 0. A count of 3 shows 3
            // followed by the unit_orders suffix.
            if (subTypeStaticsData.getNumbers() != null)
                qtyView.setText(subTypeStaticsData.getNumbers() + context.getString(R.string.unit_orders));
            else
                qtyView.setText("");

            // The amount is prefixed with the configured currency symbol; a null amount gives an
            // empty cell.
            if (subTypeStaticsData.getAmount() != null)
                amountView.setText(CurrencyConfig.currencySymbol + DecimalFormatUtil.formatAmount(subTypeStaticsData.getAmount()));
            else
                amountView.setText("");
        }
    }

    public class StatementParentViewHolder extends ParentViewHolder<StatementGroup, SubTypeStaticsData> {

        private TextView nameView;
        private ImageView expandIcon;

        public StatementParentViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name_tv);
            expandIcon = itemView.findViewById(R.id.expand_iv);
        }

        /**
         * resolveAttribute with resolveRefs true follows references to a final value, and its data
         * is used directly as the colour, so attr must resolve to a colour.
         */
        private void applyTextColor(TextView tv, int attr) {
            TypedValue typedValue = new TypedValue();
            // Get the theme attribute color from current theme and apply it
            context.getTheme().resolveAttribute(attr, typedValue, true);
            tv.setTextColor(typedValue.data);
        }

        /**
         * Expanded rows get the has-expand icon, a bold name and gray01. Collapsed rows get the
         * plain icon, normal weight and gray02.
         */
        private void updateExpandState(boolean expanded) {
            if (expanded) {
                expandIcon.setImageResource(R.drawable.ic_has_expand);
                nameView.setTypeface(null, Typeface.BOLD);
                applyTextColor(nameView, R.attr.gray01);
            } else {
                expandIcon.setImageResource(R.drawable.ic_expand);
                nameView.setTypeface(null, Typeface.NORMAL);
                applyTextColor(nameView, R.attr.gray02);
            }
        }

        @Override
        public void onExpandChanged(boolean expanded) {
            super.onExpandChanged(expanded);
            updateExpandState(expanded);
        }

        public void bind(StatementGroup group) {
            nameView.setText(group.getData().getName());
            // The current state is read on every bind, so a recycled holder does not keep another
            // group's styling.
            boolean expanded = isExpanded();
            updateExpandState(expanded);
        }

        @Override
        public void onExpandToggled(boolean expanded) {
            super.onExpandToggled(expanded);
        }
    }
}
