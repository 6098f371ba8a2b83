package ly.img.android.pesdk;

import app.license.ProductType;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;

/**
 * The settings of one photo editor session; hand it to the editor's builder.
 */
public class PhotoEditorSettingsList extends SettingsList {

    public PhotoEditorSettingsList() {
        super(ProductType.PESDK);
    }
}
