/*
 * Defines a LutColorFilterAsset with id "imgly_lut_twilight" and image
 * FilterDrawables.lutTwilight, passing the fixed numbers 16 and 4 unchanged.
 */
package ly.img.android.pesdk.assets.filter.basic;

import filterpack.FilterDrawables;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.filter.LutColorFilterAsset;

public class ColorFilterAssetTwilight extends LutColorFilterAsset {
    protected ColorFilterAssetTwilight() {
        super("imgly_lut_twilight", ImageSource.create(FilterDrawables.lutTwilight), 16, 4);
    }
}
