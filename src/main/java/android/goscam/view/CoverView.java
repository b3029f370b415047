/*
 * A half-transparent dark layer with a centred spinner. It starts hidden, appears on showLoading()
 * and goes away on hide().
 */
package android.goscam.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A loading cover over the dialog: while shown it takes every touch.
 */
public class CoverView extends FrameLayout {
    public CoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // The colour is ARGB, so this is black at about half opacity.
        setBackgroundColor(0x80000000);
        // Being clickable, it consumes touches while visible, so views beneath it can't be tapped
        // during loading.
        setClickable(true);
        setVisibility(GONE);
    }

    public void showLoading() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
