package ly.img.android.pesdk.assets.filter.basic;

import ly.img.android.pesdk.backend.filter.DuotoneFilterAsset;

/**
 * Constructor is protected, so only subclasses or this package create instances.
 */
public class DuotoneFilterAssetPeach extends DuotoneFilterAsset {
    protected DuotoneFilterAssetPeach() {
        super(null);
    }
}
