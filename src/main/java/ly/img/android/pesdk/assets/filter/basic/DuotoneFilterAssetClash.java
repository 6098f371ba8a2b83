/*
 * Defines a DuotoneFilterAsset with id "imgly_duotone_clash" and two fixed int color constants.
 */
package ly.img.android.pesdk.assets.filter.basic;

import ly.img.android.pesdk.backend.filter.DuotoneFilterAsset;

public class DuotoneFilterAssetClash extends DuotoneFilterAsset {
    protected DuotoneFilterAssetClash() {
        super("imgly_duotone_clash", 0xFF6A0A2A, 0xFFFFD23F);
    }
}
