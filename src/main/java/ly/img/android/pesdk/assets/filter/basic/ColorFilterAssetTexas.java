/*
 * Defines a LutColorFilterAsset with id "imgly_lut_texas" and image FilterDrawables.lutTexas,
 * passing the fixed numbers 16 and 4 unchanged.
 */
package ly.img.android.pesdk.assets.filter.basic;

import filterpack.FilterDrawables;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.filter.LutColorFilterAsset;

public class ColorFilterAssetTexas extends LutColorFilterAsset {
    protected ColorFilterAssetTexas() {
        super("imgly_lut_texas", ImageSource.create(FilterDrawables.lutTexas), 16, 4);
    }
}
