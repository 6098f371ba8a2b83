/*
 * Defines a DuotoneFilterAsset with id "imgly_duotone_desert" and two fixed int color constants.
 */
package ly.img.android.pesdk.assets.filter.basic;

import ly.img.android.pesdk.backend.filter.DuotoneFilterAsset;

public class DuotoneFilterAssetDesert extends DuotoneFilterAsset {
    protected DuotoneFilterAssetDesert() {
        super("imgly_duotone_desert", 0xFF5A2A0A, 0xFFF0D090);
    }
}
