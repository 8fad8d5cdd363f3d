/*
 * Looks up the title bar, the date and time labels, the print checkbox, the store name label, the
 * list and three buttons of the activity_new_daily_statement layout, and keeps them as public
 * fields. The private constructor does all lookups once. inflate is the only way to build one: it
 * inflates the layout, casts the root and hands it to the constructor. getRoot returns that same
 * root.
 */
package cn.valririo.www.valririo_pos_android_new.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R;
import cn.valririo.www.valririo_pos_android_new.view.ValririoCheckBox;
import cn.valririo.www.valririo_pos_android_new.view.ValririoTitleBar;

/** Views of the activity_new_daily_statement layout. */
public final class ActivityNewDailyStatementBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    public final ValririoTitleBar titleBar;
    public final LinearLayout timeRangeLl;
    public final LinearLayout businessDateLl;
    public final TextView businessDateTv;
    public final TextView startTimeTv;
    public final TextView endTimeTv;
    public final ValririoCheckBox printCb;
    public final TextView storeNameTv;
    public final RecyclerView recyclerView;
    public final Button queryBtn;
    public final Button commitBtn;
    public final Button refreshBtn;

    private ActivityNewDailyStatementBinding(LinearLayout root) {
        rootView = root;
        // Each view comes from a plain findViewById, which returns null for an id the layout
        // lacks; nothing here checks the result, so such a field would simply hold null.
        titleBar = root.findViewById(R.id.title_bar);
        timeRangeLl = root.findViewById(R.id.time_range_ll);
        businessDateLl = root.findViewById(R.id.business_date_ll);
        businessDateTv = root.findViewById(R.id.business_date_tv);
        startTimeTv = root.findViewById(R.id.start_time_tv);
        endTimeTv = root.findViewById(R.id.end_time_tv);
        printCb = root.findViewById(R.id.print_cb);
        storeNameTv = root.findViewById(R.id.store_name_tv);
        recyclerView = root.findViewById(R.id.recycler_view);
        queryBtn = root.findViewById(R.id.query_btn);
        commitBtn = root.findViewById(R.id.commit_btn);
        refreshBtn = root.findViewById(R.id.refresh_btn);
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityNewDailyStatementBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is passed, so the root comes back unattached, and the cast throws
        // ClassCastException if the layout's root element is not a LinearLayout.
        return new ActivityNewDailyStatementBinding((LinearLayout) inflater.inflate(R.layout.activity_new_daily_statement, null, false));
    }
}
