/*
 * Defines a LutColorFilterAsset with id "imgly_lut_sunset" and image FilterDrawables.lutSunset,
 * passing the fixed numbers 16 and 4 unchanged.
 */
package ly.img.android.pesdk.assets.filter.basic;

import filterpack.FilterDrawables;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.filter.LutColorFilterAsset;

public class ColorFilterAssetSunset extends LutColorFilterAsset {
    protected ColorFilterAssetSunset() {
        super("imgly_lut_sunset", ImageSource.create(FilterDrawables.lutSunset), 16, 4);
    }
}
