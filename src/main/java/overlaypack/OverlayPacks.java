package overlaypack;

import java.util.ArrayList;
import java.util.List;

import jp.forkiz.app.R;
import ly.img.android.pesdk.backend.model.config.OverlayAsset;
import ly.img.android.pesdk.ui.panels.item.OverlayItem;

/**
 * The list rows of the bundled overlays, which the configuration reuses by id. The tree bundles no
 * overlay images, so the pack holds only "no overlay" (its asset is registered by SettingsSectionQ).
 */
public final class OverlayPacks {

    private OverlayPacks() {
    }

    public static List<OverlayItem> getOverlayPack() {
        List<OverlayItem> list = new ArrayList<>();
        list.add(new OverlayItem(OverlayAsset.NONE.getId(), R.string.pesdk_overlay_asset_none, OverlayAsset.NONE.getOverlaySource()));
        return list;
    }
}
