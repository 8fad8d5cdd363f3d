/*
 * Adds heightPx of bottom offset to every item, and onDraw fills a rectangle of that height under
 * each attached child, using the paint set up once in the constructor. No row is skipped, so the
 * last row gets a line too.
 */
package cn.valririo.www.valririo_pos_android_new.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A line of the given colour and height under every row, inset by the padding at both sides.
 */
public class RecyclerViewItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final int heightPx;
    private final int paddingPx;

    public RecyclerViewItemDecoration(int color, int heightPx, int paddingPx) {
        this.heightPx = heightPx;
        this.paddingPx = paddingPx;
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        // Every row, the last one included, gets the gap that onDraw fills.
        outRect.set(0, 0, 0, heightPx);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // The line spans the parent's inner width, narrowed by paddingPx on each side. Example:
        // width 500, parent padding 10 on each side and paddingPx 16 give left 26 and right 474.
        int left = parent.getPaddingLeft() + paddingPx;
        int right = parent.getWidth() - parent.getPaddingRight() - paddingPx;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int top = child.getBottom();
            c.drawRect(left, top, right, top + heightPx, paint);
        }
    }
}
