package app.menu;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

public abstract class MenuTextButton extends AppCompatTextView
    implements View.OnClickListener {

    protected MenuTextButton() {
        super(null);
    }
}
