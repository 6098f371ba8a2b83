package ly.img.android.pesdk.backend.views;

import android.graphics.Canvas;

/**
 * Implemented by objects that draw UI overlays on a canvas.
 */
public interface UiDrawer {
    void onDrawUI(Canvas canvas);

    boolean getWillDrawUi();
}
