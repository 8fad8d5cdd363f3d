/*
 * Reserves a gap after each item in getItemOffsets, and onDraw paints the divider into that gap.
 * Both methods skip the last adapter item and views with no adapter position, so the gaps and the
 * drawing always match. Any orientation other than LinearLayout.HORIZONTAL is treated as vertical.
 * The divider's intrinsic width or height sets the size of the gap.
 */
package cn.valririo.www.valririo_pos_android_new.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The given drawable as a divider between the rows of a linear list: after each item but the last,
 * to its right for a horizontal list and below it for a vertical one.
 */
public class LinearItemDecoration extends RecyclerView.ItemDecoration {
    private final int orientation;
    private final Drawable divider;

    /**
     * The context is neither stored nor used. A null divider gives zero offsets and no drawing.
     */
    public LinearItemDecoration(Context context, int orientation, Drawable divider) {
        this.orientation = orientation;
        this.divider = divider;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Example with 5 items: positions 0 to 3 get a gap and position 4, the last, gets none.
        // NO_POSITION occurs for a view that is being removed.
        if (divider == null || position == RecyclerView.NO_POSITION || position >= state.getItemCount() - 1) {
            outRect.set(0, 0, 0, 0);
        } else if (orientation == LinearLayout.HORIZONTAL) {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        } else {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        // Only the children attached now are visited, so dividers are painted for the rows on
        // screen.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || position >= state.getItemCount() - 1) {
                continue;
            }
            if (orientation == LinearLayout.HORIZONTAL) {
                // Horizontal: the divider spans the child's height and fills the gap just right of
                // its right edge.
                int left = child.getRight();
                divider.setBounds(left, child.getTop(), left + divider.getIntrinsicWidth(), child.getBottom());
            } else {
                // Vertical: the divider spans the child's width and fills the gap just below its
                // bottom edge.
                int top = child.getBottom();
                divider.setBounds(child.getLeft(), top, child.getRight(), top + divider.getIntrinsicHeight());
            }
            divider.draw(c);
        }
    }
}
