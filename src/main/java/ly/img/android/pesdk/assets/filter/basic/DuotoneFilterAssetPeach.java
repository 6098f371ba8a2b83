/*
 * Defines a DuotoneFilterAsset with id "imgly_duotone_peach" and two fixed int color constants.
 */
package ly.img.android.pesdk.assets.filter.basic;

import ly.img.android.pesdk.backend.filter.DuotoneFilterAsset;

public class DuotoneFilterAssetPeach extends DuotoneFilterAsset {
    protected DuotoneFilterAssetPeach() {
        super("imgly_duotone_peach", 0xFF5A1A2A, 0xFFFFC0A0);
    }
}
