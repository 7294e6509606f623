/*
 * Adds no behaviour to SwipeRefreshLayout; its two-argument constructor is the one layout
 * inflation calls.
 */
package in.pelterix.gasapp.utilities;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * The pull-to-refresh layout the screens' layouts use.
 */
public class CustomSwipeToRefresh extends SwipeRefreshLayout {

    public CustomSwipeToRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
