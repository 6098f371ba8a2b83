/*
 * Defines a LutColorFilterAsset with id "imgly_lut_x400" and image FilterDrawables.lutX400,
 * passing the fixed numbers 16 and 4 unchanged.
 */
package ly.img.android.pesdk.assets.filter.basic;

import filterpack.FilterDrawables;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.filter.LutColorFilterAsset;

public class ColorFilterAssetX400 extends LutColorFilterAsset {
    protected ColorFilterAssetX400() {
        super("imgly_lut_x400", ImageSource.create(FilterDrawables.lutX400), 16, 4);
    }
}
