package views;

import android.graphics.Rect;
import android.view.View;

import ly.img.android.pesdk.backend.model.chunk.RectCache;

/**
 * Screen geometry of views, for the text panels that keep their input above the soft keyboard.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * The part of the window that the keyboard and system bars leave visible, in screen
     * coordinates. The rect comes from {@link RectCache}; the caller recycles it.
     */
    public static Rect getVisibleRect(View rootView) {
        Rect rect = RectCache.obtain();
        rootView.getWindowVisibleDisplayFrame(rect);
        return rect;
    }

    /** The top of the view on the screen, with its translation. */
    public static float getScreenTop(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[1];
    }
}
