/*
 * Lists the hang receipts in AppConfig.hangReceipts as an expandable list built in code, one group
 * per order with its products as children. All groups start expanded and cannot collapse, and a
 * child tap toggles that product's selection in HangOrderAdapter.
 */
package cn.valririo.www.valririo_pos_android_new.activity.hang;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import config.AppConfig;

/** The hang orders of the current table: each placed order with its products; a tap selects a product. */
public class HangGetFragment extends BaseFragment {
    /** A product of the list: its order (group) and its row in it (child). */
    public static class ProductPosition {
        final int group;
        final int child;

        public ProductPosition(int group, int child) {
            this.group = group;
            this.child = child;
        }

        @Override
        public boolean equals(Object o) {
            // Equal when both group and child match, so positions work as set or map keys.
            return o instanceof ProductPosition && ((ProductPosition) o).group == group && ((ProductPosition) o).child == child;
        }

        @Override
        public int hashCode() {
            // For example group 1, child 2 hashes to 1 × 31 + 2 = 33.
            return group * 31 + child;
        }
    }

    HangOrderAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ExpandableListView listView = new ExpandableListView(requireContext());
        listView.setGroupIndicator(null);
        adapter = new HangOrderAdapter(AppConfig.hangReceipts);
        listView.setAdapter(adapter);
        // Only groups present when the view is built are expanded here.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }
        // Returning true consumes the tap, so groups cannot be collapsed.
        listView.setOnGroupClickListener((parent, v, group, id) -> true);
        listView.setOnChildClickListener((parent, v, group, child, id) -> {
            adapter.toggleSelection(group, child);
            return true;
        });
        rootView = listView;
        return listView;
    }
}
