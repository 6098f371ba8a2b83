/*
 * Defines a LutColorFilterAsset with id "imgly_lut_sin" and image FilterDrawables.lutSin, passing
 * the fixed numbers 16 and 4 unchanged.
 */
package ly.img.android.pesdk.assets.filter.basic;

import filterpack.FilterDrawables;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.filter.LutColorFilterAsset;

public class ColorFilterAssetSin extends LutColorFilterAsset {
    protected ColorFilterAssetSin() {
        super("imgly_lut_sin", ImageSource.create(FilterDrawables.lutSin), 16, 4);
    }
}
