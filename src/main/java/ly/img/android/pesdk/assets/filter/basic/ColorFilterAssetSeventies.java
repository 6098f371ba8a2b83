/*
 * Defines a LutColorFilterAsset with id "imgly_lut_seventies" and image
 * FilterDrawables.lutSeventies, passing the fixed numbers 16 and 4 unchanged.
 */
package ly.img.android.pesdk.assets.filter.basic;

import filterpack.FilterDrawables;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.filter.LutColorFilterAsset;

public class ColorFilterAssetSeventies extends LutColorFilterAsset {
    protected ColorFilterAssetSeventies() {
        super("imgly_lut_seventies", ImageSource.create(FilterDrawables.lutSeventies), 16, 4);
    }
}
