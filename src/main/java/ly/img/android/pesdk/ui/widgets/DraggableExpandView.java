/*
 * Bottom-sheet style layout whose content child is dragged vertically between open (offset 0) and
 * closed (content resting at the bottom). translationY is overridden to store the offset and apply
 * it to every child instead of moving this view. This means animators on "translationY" drive the
 * children. A touch starting within the content's vertical band starts a drag, moves are clamped
 * between the two positions, and release animates to one end.
 */
package ly.img.android.pesdk.ui.widgets;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import resources.ResourceIds;

import ly.img.android.pesdk.backend.views.abstracts.StateRelativeLayout;
import ly.img.android.pesdk.utils.TouchGesture;

public class DraggableExpandView extends StateRelativeLayout {
    private View contentView;
    private float dragStartTranslation = 0;
    private Animator animator = null;
    private float translationYValue = 0;
    public boolean dragging = false;

    public DraggableExpandView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DraggableExpandView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private float getOpenPos() {
        return 0;
    }

    /**
     * Example: an 800 px tall view with 300 px of content closes at 500, pushing the children down
     * by 500 px.
     */
    private float getClosePos() {
        return getMeasuredHeight() - (contentView != null ? contentView.getMeasuredHeight() : 0);
    }

    public void collapse() {
        collapseAnimated(false);
    }

    public void collapseAnimated(boolean fast) {
        // Any running animation is cancelled first so two animators never write the offset at
        // once.
        if (animator != null) {
            animator.cancel();
        }

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(
                        this,
                        "translationY",
                        getTranslationY(),
                        getClosePos()
                )
        );
        // The fast variant lasts 10 ms, which is close to a jump.
        animatorSet.setDuration(fast ? 10 : 400);
        animator = animatorSet;
        animatorSet.start();
    }

    public void expand() {
        if (animator != null) {
            animator.cancel();
        }

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(
                        this,
                        "translationY",
                        getTranslationY(),
                        getOpenPos()
                ));
        animatorSet.setDuration(400);
        animator = animatorSet;
        animatorSet.start();
    }

    /**
     * contentView must already be found. Returns the content's current top and bottom, each
     * widened by 10 density units as touch slop.
     */
    public float[] getDragBounds() {
        float top = translationYValue + contentView.getTop();
        float bottom = translationYValue + contentView.getBottom();
        float tapArea = density * 10;

        return new float[]{
                top - tapArea,
                bottom + tapArea,
        };
    }

    @Override
    public float getTranslationY() {
        return translationYValue;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        TouchGesture g = TouchGesture.obtain(event);

        if (g.isEnded()) {
            float[] pos = g.getPoint(0);
            float[] dragBounds = getDragBounds();

            // A touch above or below that band goes to default handling, and no drag begins.
            if (pos[1] < dragBounds[0] || pos[1] > dragBounds[1]) {
                dragging = false;
                return super.onTouchEvent(event);
            }

            dragging = true;
            dragStartTranslation = getTranslationY();

        } else if (g.isActionUp()) {
            dragging = false;
            // The end chosen depends on the offset at drag start compared with half the view
            // height, not on where the drag ended.
            if (dragStartTranslation > getMeasuredHeight() / 2) {
                expand();
            } else {
                collapse();
            }
        } else if (dragging) {
            TouchGesture.TransformDiff d = g.getHistory();
            float y = dragStartTranslation + d.yDiff;
            d.recycle();

            // Clamped to [0, close position]: a start of 500 with a yDiff of -200 gives 300.
            setTranslationY(Math.min(Math.max(getOpenPos(), y), getClosePos()));
        } else {
            g.recycle();
            return super.onTouchEvent(event);
        }

        return true;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // The lookup is retried on every added child until the content view is found.
        if (contentView == null) {
            contentView = findViewById(ResourceIds.contentView);
        }
    }

    @Override
    public void setTranslationY(float translationY) {
        this.translationYValue = translationY;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationY(translationY);
        }
    }
}
