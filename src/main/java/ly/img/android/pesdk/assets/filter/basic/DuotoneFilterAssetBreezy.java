/*
 * Defines a DuotoneFilterAsset with id "imgly_duotone_breezy" and two fixed int color constants.
 */
package ly.img.android.pesdk.assets.filter.basic;

import ly.img.android.pesdk.backend.filter.DuotoneFilterAsset;

public class DuotoneFilterAssetBreezy extends DuotoneFilterAsset {
    protected DuotoneFilterAssetBreezy() {
        super("imgly_duotone_breezy", 0xFF0A2A66, 0xFF9EF0D0);
    }
}
