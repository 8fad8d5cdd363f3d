/*
 * Inflates view_dialog_title_bar into itself in the constructor and keeps its two text views.
 * Callers set the title through setTitleName and attach their own click handling to the view from
 * getRightTv, which gets no listener here.
 */
package cn.valririo.www.valririo_pos_android_new.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R;

/**
 * Title bar of a dialog page (layout view_dialog_title_bar): the title and a close button at the right.
 */
public class ValririoDialogTitleBar extends RelativeLayout {
    private final TextView titleTv;
    private final TextView rightTv;

    public ValririoDialogTitleBar(Context context) {
        this(context, null);
    }

    public ValririoDialogTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot true makes the layout's views children of this bar, which lets the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.view_dialog_title_bar, this, true);
        titleTv = findViewById(R.id.dialog_title_tv);
        rightTv = findViewById(R.id.dialog_right_tv);
    }

    public void setTitleName(String titleName) {
        titleTv.setText(titleName);
    }

    public View getRightTv() {
        return rightTv;
    }
}
