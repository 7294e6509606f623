/*
 * The constructor reads the theme's listDivider drawable once. getItemOffsets reserves its height
 * below each row, or its width to the right of each column, and onDraw paints the divider into
 * that space. Only LinearLayoutManager.VERTICAL takes the row path; any other orientation value is
 * drawn as columns.
 */
package in.pelterix.gasapp.utilities;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the theme's list divider between a RecyclerView's rows (vertical lists) or columns
 * (horizontal lists), inset by the margin given in pixels.
 */
public class MyDividerItemDecoration extends RecyclerView.ItemDecoration {
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};
    private final Drawable mDivider;
    private final int mOrientation;
    private final int margin;

    public MyDividerItemDecoration(Context context, int orientation, int margin) {
        // ATTRS has one entry, so index 0 below is listDivider; the array is recycled straight
        // after reading.
        TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getDrawable(0);
        a.recycle();
        this.mOrientation = orientation;
        this.margin = margin;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Stops before the last child, so no divider is painted after the last visible item,
        // though getItemOffsets still reserves its space.
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (mOrientation == LinearLayoutManager.VERTICAL) {
                // Adds the child's translation so the divider moves with the row during
                // animations. For example, a row ending at 200 with a bottom margin of 4 and no
                // translation puts the divider's top at 204.
                int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
                // margin insets both ends. With width 1080, no padding and margin 16, the divider
                // runs from x 16 to 1064.
                mDivider.setBounds(parent.getPaddingLeft() + margin, top,
                        parent.getWidth() - parent.getPaddingRight() - margin, top + mDivider.getIntrinsicHeight());
            } else {
                int left = child.getRight() + params.rightMargin + Math.round(child.getTranslationX());
                mDivider.setBounds(left, parent.getPaddingTop() + margin,
                        left + mDivider.getIntrinsicWidth(), parent.getHeight() - parent.getPaddingBottom() - margin);
            }
            mDivider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
        }
    }
}
