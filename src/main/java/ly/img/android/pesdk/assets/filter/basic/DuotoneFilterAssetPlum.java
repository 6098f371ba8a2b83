/*
 * Defines a DuotoneFilterAsset with id "imgly_duotone_plum" and two fixed int color constants.
 */
package ly.img.android.pesdk.assets.filter.basic;

import ly.img.android.pesdk.backend.filter.DuotoneFilterAsset;

public class DuotoneFilterAssetPlum extends DuotoneFilterAsset {
    protected DuotoneFilterAssetPlum() {
        super("imgly_duotone_plum", 0xFF2A0A3A, 0xFFE0A0FF);
    }
}
