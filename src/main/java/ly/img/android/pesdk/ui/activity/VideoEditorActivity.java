/*
 * EditorActivity whose getEditorType returns VESDK for state handler creation.
 */
package ly.img.android.pesdk.ui.activity;

import app.license.ProductType;

public class VideoEditorActivity extends EditorActivity {
    @Override
    protected final ProductType getEditorType() {
        return ProductType.VESDK;
    }
}
