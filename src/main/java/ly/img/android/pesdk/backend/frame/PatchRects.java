/*
 * Start cap, center and end cap rectangles for one frame edge.
 */
package ly.img.android.pesdk.backend.frame;

import android.graphics.RectF;

public class PatchRects {
    RectF startRect = new RectF();
    RectF centerRect = new RectF();
    RectF endRect = new RectF();
}
