package ly.img.android.pesdk.ui.viewholder;

import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

/**
 * The row of a folder item: its name and thumbnail; a click reports the folder, which opens it.
 */
@Keep
public class FolderViewHolder extends DefaultViewHolder {

    @Keep
    public FolderViewHolder(@NonNull View view) {
        super(view);
    }
}
