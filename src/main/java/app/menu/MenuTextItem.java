package app.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import jp.forkiz.app.R;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;

/**
 * The title bar's cancel button: inside a tool it leaves the tool and reverts its changes, on the
 * main tool it closes the editor. Its calls are in {@link MenuToolHandler}.
 */
public class MenuTextItem extends AppCompatTextView
    implements View.OnClickListener {

    public MenuTextItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    private StateHandler stateHandler;

    void update(UiStateMenu menuState) {
        setText(menuState.isAtRoot() ? R.string.pesdk_common_button_close : R.string.pesdk_common_button_cancel);
    }

    @Override
    public void onClick(View view) {
        UiStateMenu menuState = stateHandler.getOrCreate(UiStateMenu.class);
        if (menuState.isAtRoot()) {
            menuState.onCloseClicked();
        } else {
            menuState.onCancelClicked();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        stateHandler = StateHandler.findInViewContext(getContext());
        stateHandler.registerListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        stateHandler.unregisterListener(this);
        super.onDetachedFromWindow();
    }
}
