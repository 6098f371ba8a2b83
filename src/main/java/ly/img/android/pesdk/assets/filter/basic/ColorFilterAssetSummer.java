/*
 * Defines a LutColorFilterAsset with id "imgly_lut_summer" and image FilterDrawables.lutSummer,
 * passing the fixed numbers 16 and 4 unchanged.
 */
package ly.img.android.pesdk.assets.filter.basic;

import filterpack.FilterDrawables;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.filter.LutColorFilterAsset;

public class ColorFilterAssetSummer extends LutColorFilterAsset {
    protected ColorFilterAssetSummer() {
        super("imgly_lut_summer", ImageSource.create(FilterDrawables.lutSummer), 16, 4);
    }
}
