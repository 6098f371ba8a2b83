/*
 * Defines a LutColorFilterAsset with id "imgly_lut_steel" and image FilterDrawables.lutSteel,
 * passing the fixed numbers 16 and 4 unchanged.
 */
package ly.img.android.pesdk.assets.filter.basic;

import filterpack.FilterDrawables;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.filter.LutColorFilterAsset;

public class ColorFilterAssetSteel extends LutColorFilterAsset {
    protected ColorFilterAssetSteel() {
        super("imgly_lut_steel", ImageSource.create(FilterDrawables.lutSteel), 16, 4);
    }
}
