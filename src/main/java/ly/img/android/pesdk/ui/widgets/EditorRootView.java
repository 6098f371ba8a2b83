/*
 * Root layout of the editor that swallows touches while disabled and pads its bottom by
 * bottomInset where it reaches under it. Attaching sets applyWindowInsets as the insets listener and
 * registers with the StateHandler; detaching unregisters. onProgressBusy and onProgressLocked
 * disable the view during export or loading. onLayout compares this view's screen bounds with the
 * root view's.
 */
package ly.img.android.pesdk.ui.widgets;

import ly.img.android.pesdk.backend.model.chunk.RectCache;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import ly.img.android.pesdk.backend.model.state.ProgressState;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

public class EditorRootView extends RelativeLayout {
    private int bottomInset = 0;
    private int[] locationOnScreen = new int[2];

    public EditorRootView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        setEnabled(true);
    }

    public EditorRootView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        // The value is kept in bottomInset for the next onLayout.
        bottomInset = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars()).bottom;
        return WindowInsetsCompat.CONSUMED;
    }

    public void onProgressBusy(ProgressState progressState) {
        setEnabled(!progressState.isExporting());
    }

    public void onProgressLocked(ProgressState progressState) {
        setEnabled(!progressState.isLoading());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        ViewCompat.setOnApplyWindowInsetsListener(this, this::applyWindowInsets);

        try {
            // Registration failures are printed and otherwise ignored.
            StateHandler.getInstance(getContext()).register(this);
        } catch (StateHandler.StateHandlerException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        try {
            StateHandler.getInstance(getContext()).unregister(this);
        } catch (StateHandler.StateHandlerException e) {
            e.printStackTrace();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While disabled, every touch is intercepted so no child receives it.
        return !isEnabled() || super.onInterceptTouchEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // locationOnScreen is reused for both views, so each rect is built before the next call
        // overwrites the array.
        getLocationOnScreen(locationOnScreen);
        Rect myBounds = RectCache.obtain(locationOnScreen[0], locationOnScreen[1], locationOnScreen[0] + getWidth(), locationOnScreen[1] + getHeight());
        View rootView = getRootView();
        rootView.getLocationOnScreen(locationOnScreen);
        Rect parentBounds = RectCache.obtain(locationOnScreen[0], locationOnScreen[1], locationOnScreen[0] + rootView.getWidth(), locationOnScreen[1] + rootView.getHeight());

        // Pad the bottom by the part of this view that lies under the bottom window inset
        int paddingPx = bottomInset - (parentBounds.bottom - myBounds.bottom);

        // Example: with an inset of 48 and both bottoms at 2000, padding is 48. Ending 100 px
        // above the root's bottom gives -52 and leaves the padding unchanged.
        if (paddingPx >= 0) {
            setPadding(0, 0, 0, paddingPx);
        }

        RectCache.recycle(parentBounds);
        RectCache.recycle(myBounds);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While disabled, the view consumes every touch it receives.
        return !isEnabled() || super.onTouchEvent(event);
    }
}
