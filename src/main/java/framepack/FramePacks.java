package framepack;

import java.util.ArrayList;
import java.util.List;

import frame.FrameIcons;
import frame.FrameStrings;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.config.FrameAsset;
import ly.img.android.pesdk.ui.panels.item.FrameItem;

/**
 * The list rows of the bundled frames, which the configuration reuses by id. The tree bundles no
 * frame images, so the pack holds only "no frame" (its asset is registered by SettingsSectionR).
 */
public final class FramePacks {

    private FramePacks() {
    }

    public static List<FrameItem> getFramePack() {
        List<FrameItem> list = new ArrayList<>();
        list.add(new FrameItem(FrameAsset.NONE.getId(), FrameStrings.noneName, ImageSource.create(FrameIcons.none)));
        return list;
    }
}
