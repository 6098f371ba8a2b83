/*
 * Defines a LutColorFilterAsset with id "imgly_lut_soft" and image FilterDrawables.lutSoft,
 * passing the fixed numbers 16 and 4 unchanged.
 */
package ly.img.android.pesdk.assets.filter.basic;

import filterpack.FilterDrawables;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.filter.LutColorFilterAsset;

public class ColorFilterAssetSoft extends LutColorFilterAsset {
    protected ColorFilterAssetSoft() {
        super("imgly_lut_soft", ImageSource.create(FilterDrawables.lutSoft), 16, 4);
    }
}
