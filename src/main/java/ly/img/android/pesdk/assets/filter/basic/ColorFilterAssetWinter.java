/*
 * Defines a LutColorFilterAsset with id "imgly_lut_winter" and image FilterDrawables.lutWinter,
 * passing the fixed numbers 16 and 4 unchanged.
 */
package ly.img.android.pesdk.assets.filter.basic;

import filterpack.FilterDrawables;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.filter.LutColorFilterAsset;

public class ColorFilterAssetWinter extends LutColorFilterAsset {
    protected ColorFilterAssetWinter() {
        super("imgly_lut_winter", ImageSource.create(FilterDrawables.lutWinter), 16, 4);
    }
}
