/*
 * Two small view helpers: the display's full pixel size, and removing one rule from a
 * RelativeLayout's params.
 */
package android.goscam.view;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;
import android.widget.RelativeLayout;

public class ViewsUtils {
    /**
     * The whole screen's size in pixels, system bars included.
     */
    public static Point getRealSize(Context context) {
        Point point = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(point);
        return point;
    }

    public static void removeRule(RelativeLayout.LayoutParams lp, int verb) {
        // Clears the rule given by the RelativeLayout verb constant, leaving the params' other
        // rules as they were.
        lp.removeRule(verb);
    }
}
