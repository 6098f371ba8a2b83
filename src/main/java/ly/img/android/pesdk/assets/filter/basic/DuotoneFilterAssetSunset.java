/*
 * Defines a DuotoneFilterAsset with id "imgly_duotone_sunset" and two fixed int color constants.
 */
package ly.img.android.pesdk.assets.filter.basic;

import ly.img.android.pesdk.backend.filter.DuotoneFilterAsset;

public class DuotoneFilterAssetSunset extends DuotoneFilterAsset {
    protected DuotoneFilterAssetSunset() {
        super("imgly_duotone_sunset", 0xFF3A0A4A, 0xFFFF9040);
    }
}
