/*
 * Layout that animates its own height. expand measures the wrapped height and grows from 1 px to
 * it; collapse shrinks from the current height and ends hidden. Both run for 500 ms with a bounce
 * interpolator and write each frame through setHeight. setHeight rewrites the layout params and
 * requests layout on the whole subtree.
 */
package ly.img.android.pesdk.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

public class ExpandableView extends RelativeLayout {
    public ExpandableView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The view starts hidden; the posted call later sets its height to 1 px, which needs
        // layout params to exist by then.
        setVisibility(GONE);

        post(new Runnable() {

            @Override
            public void run() {
                setHeight(1);
            }
        });
    }

    private void requestLayoutRecursive(View view) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                requestLayoutRecursive(((ViewGroup) view).getChildAt(i));
            }
        }
        // Children are asked for layout before the view itself.
        view.requestLayout();
    }

    public void collapse() {

        final int initialHeight = getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    setVisibility(View.GONE);
                } else {
                    // Example: from 200 px, the height is 100 at interpolated time 0.5; reaching
                    // time 1 hides the view instead.
                    setHeight(initialHeight - (int) (initialHeight * interpolatedTime));
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setInterpolator(new BounceInterpolator());
        a.setDuration(500);
        startAnimation(a);
    }

    public void expand() {
        measure(View.MeasureSpec.makeMeasureSpec(((View) getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        final int targetHeight = getMeasuredHeight();

        setHeight(1);
        setVisibility(View.VISIBLE);

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, final Transformation t) {
                // The animation ends at WRAP_CONTENT rather than the measured number, so the view
                // can follow later content changes.
                setHeight(interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime));
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setInterpolator(new BounceInterpolator());
        a.setDuration(500);
        startAnimation(a);
    }

    public void setHeight(int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        // Zero becomes 1 px; every other value passes through, including WRAP_CONTENT.
        params.height = height == 0 ? 1 : height;
        setLayoutParams(params);
        requestLayoutRecursive(this);
    }
}
