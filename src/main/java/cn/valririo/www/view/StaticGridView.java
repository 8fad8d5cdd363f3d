package cn.valririo.www.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** A GridView that does not scroll: it measures the full height of all its rows. */
public class StaticGridView extends GridView {
    public StaticGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
