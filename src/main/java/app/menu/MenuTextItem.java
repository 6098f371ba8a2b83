package app.menu;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

public abstract class MenuTextItem extends AppCompatTextView
    implements View.OnClickListener {

    protected MenuTextItem() {
        super(null);
    }
}
