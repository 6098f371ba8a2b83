package ly.img.android.pesdk.ui.viewholder;

import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

/**
 * The row of a blend mode: its name.
 */
@Keep
public class BlendModeViewHolder extends DefaultViewHolder {

    @Keep
    public BlendModeViewHolder(@NonNull View view) {
        super(view);
    }
}
