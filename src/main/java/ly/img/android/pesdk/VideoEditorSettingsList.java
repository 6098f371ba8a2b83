package ly.img.android.pesdk;

import app.license.ProductType;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;

/**
 * The settings of one video editor session; hand it to the editor's builder.
 */
public class VideoEditorSettingsList extends SettingsList {

    public VideoEditorSettingsList() {
        super(ProductType.VESDK);
    }
}
