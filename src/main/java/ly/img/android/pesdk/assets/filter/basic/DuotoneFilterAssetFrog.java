/*
 * Defines a DuotoneFilterAsset with id "imgly_duotone_frog" and two fixed int color constants.
 */
package ly.img.android.pesdk.assets.filter.basic;

import ly.img.android.pesdk.backend.filter.DuotoneFilterAsset;

public class DuotoneFilterAssetFrog extends DuotoneFilterAsset {
    protected DuotoneFilterAssetFrog() {
        super("imgly_duotone_frog", 0xFF0A3A1A, 0xFFB0F060);
    }
}
