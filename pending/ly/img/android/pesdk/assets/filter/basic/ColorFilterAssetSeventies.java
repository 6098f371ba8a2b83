package ly.img.android.pesdk.assets.filter.basic;

import ly.img.android.pesdk.backend.filter.LutColorFilterAsset;

/**
 * Constructor is protected, so only subclasses or this package create instances.
 */
public class ColorFilterAssetSeventies extends LutColorFilterAsset {
    protected ColorFilterAssetSeventies() {
        super(null);
    }
}
