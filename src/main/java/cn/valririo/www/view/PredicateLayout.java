/*
 * Flow layout: onMeasure and onLayout walk the visible children with the same rule. Each child
 * takes its measured width plus the left and right margins. When a child would pass the width and
 * is not first in its row, it starts a new row below the tallest item of the row before. GONE
 * children are skipped in both passes, and onLayout places children by the sizes measured in
 * onMeasure.
 */
package cn.valririo.www.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/** Lays its children out in rows, wrapping to a new row when one is full. */
public class PredicateLayout extends ViewGroup {
    /**
     * The same margins apply to every child; the children's own LayoutParams margins are not read.
     */
    private int marginLeft;
    private int marginTop;
    private int marginRight;
    private int marginBottom;

    public PredicateLayout(Context context) {
        super(context);
    }

    public PredicateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Space around each child. */
    public void setViewMargin(int left, int top, int right, int bottom) {
        marginLeft = left;
        marginTop = top;
        marginRight = right;
        marginBottom = bottom;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // An UNSPECIFIED width means no wrapping: all children sit in one row and the layout's
        // width is their sum.
        boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // A child may be at most the full width, and its height is unconstrained. The margins
            // are not subtracted from the width given to the child.
            child.measure(MeasureSpec.makeMeasureSpec(width, bounded ? MeasureSpec.AT_MOST : MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int w = child.getMeasuredWidth() + marginLeft + marginRight;
            // x > 0 places a child wider than the row alone on its own row instead of leaving an
            // empty row. Example: width 300, zero margins, children 120, 120, 120: the first two
            // fill row one (x=240); 240+120=360 > 300, so the third starts row two.
            if (bounded && x > 0 && x + w > width) {
                x = 0;
                y += rowHeight;
                rowHeight = 0;
            }
            x += w;
            widest = Math.max(widest, x);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + marginTop + marginBottom);
        }
        // The height is the sum of the row heights, fitted to heightMeasureSpec. When bounded, the
        // layout takes the full width even if its rows are narrower.
        setMeasuredDimension(bounded ? width : widest, resolveSize(y + rowHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth() + marginLeft + marginRight;
            // Uses the same wrap rule as onMeasure, measured against the width actually given to
            // the layout.
            if (x > 0 && x + w > width) {
                x = 0;
                y += rowHeight;
                rowHeight = 0;
            }
            // Each child is offset by the left and top margins inside its slot; the right and
            // bottom margins only add space.
            child.layout(x + marginLeft, y + marginTop, x + marginLeft + child.getMeasuredWidth(), y + marginTop + child.getMeasuredHeight());
            x += w;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + marginTop + marginBottom);
        }
    }
}
