/*
 * Defines a DuotoneFilterAsset with id "imgly_duotone_deep_blue" and two fixed int color
 * constants.
 */
package ly.img.android.pesdk.assets.filter.basic;

import ly.img.android.pesdk.backend.filter.DuotoneFilterAsset;

public class DuotoneFilterAssetDeepBlue extends DuotoneFilterAsset {
    protected DuotoneFilterAssetDeepBlue() {
        super("imgly_duotone_deep_blue", 0xFF00104A, 0xFF4AA0FF);
    }
}
