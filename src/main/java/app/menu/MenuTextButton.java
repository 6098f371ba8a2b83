package app.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import jp.forkiz.app.R;
import ly.img.android.pesdk.backend.model.state.LoadState;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;

/**
 * The title bar's accept button: inside a tool it accepts the tool's changes, on the main tool it
 * saves the result, once the source is known. Its calls are in {@link LoadStateMenuHandler}.
 */
public class MenuTextButton extends AppCompatTextView
    implements View.OnClickListener {

    public MenuTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    private StateHandler stateHandler;

    void update(UiStateMenu menuState, LoadState loadState) {
        setText(menuState.isAtRoot() ? R.string.pesdk_common_button_save : R.string.pesdk_common_button_confirm);
        setEnabled(!menuState.isAtRoot() || loadState.isSourceKnown());
    }

    @Override
    public void onClick(View view) {
        UiStateMenu menuState = stateHandler.getOrCreate(UiStateMenu.class);
        if (menuState.isAtRoot()) {
            menuState.onSaveClicked();
        } else {
            menuState.onAcceptClicked();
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
