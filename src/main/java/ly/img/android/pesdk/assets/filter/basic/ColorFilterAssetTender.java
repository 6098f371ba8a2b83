/*
 * Defines a LutColorFilterAsset with id "imgly_lut_tender" and image FilterDrawables.lutTender,
 * passing the fixed numbers 16 and 4 unchanged.
 */
package ly.img.android.pesdk.assets.filter.basic;

import filterpack.FilterDrawables;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.filter.LutColorFilterAsset;

public class ColorFilterAssetTender extends LutColorFilterAsset {
    protected ColorFilterAssetTender() {
        super("imgly_lut_tender", ImageSource.create(FilterDrawables.lutTender), 16, 4);
    }
}
