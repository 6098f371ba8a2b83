/*
 * Hosts the tool panels of the UI menu's tool stack. attachMenuItems attaches each panel not yet
 * attached to this container, and touches go only to the last child, which is drawn on top.
 */
package ly.img.android.pesdk.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import ly.img.android.pesdk.backend.views.abstracts.StateRelativeLayout;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;

public class ToolContainer extends StateRelativeLayout {
    public ToolContainer(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ToolContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected void attachMenuItems(UiStateMenu uiStateMenu) {
        for (UiStateMenu.MenuEntry menuEntry : uiStateMenu.getToolStack()) {
            if (!menuEntry.getToolPanel().isAttached()) {
                menuEntry.getToolPanel().attach(this);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View childAt = getChildAt(getChildCount() - 1);
        // With no children, getChildAt returns null and the touch is not consumed.
        return childAt != null && childAt.onTouchEvent(event);
    }
}
