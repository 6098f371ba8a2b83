/*
 * Builds three sticker categories from the ImageStickerAsset entries already in the AssetConfig,
 * grouping them by id prefix, and hands them to UiConfigSticker. The sticker assets must be in the
 * same settings holder before apply runs, since only registered assets are scanned. Each category
 * takes its thumbnail from its first matching sticker.
 */
package configs;

import java.util.ArrayList;
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;
import ly.img.android.pesdk.ui.model.state.UiConfigSticker;
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem;
import ly.img.android.pesdk.ui.panels.item.ImageStickerItem;
import ly.img.android.pesdk.ui.panels.item.StickerCategoryItem;
import stickerresources.StickerCategoryStrings;

/**
 * Lists the registered emoticon, animated and smart stickers as the sticker library's categories,
 * each shown with its first sticker.
 */
abstract class SettingsSectionM {
    static void apply(SettingsHolderInterface settings) {
        AssetConfig config = settings.getSettingsModel(AssetConfig.class);
        UiConfigSticker uiConfig = settings.getSettingsModel(UiConfigSticker.class);
        ArrayList<AbstractIdItem> categories = new ArrayList<>();
        categories.add(category(config, "imgly_sticker_category_emoticons", StickerCategoryStrings.emoticons, "imgly_sticker_emoticons_"));
        categories.add(category(config, "imgly_sticker_category_animated", StickerCategoryStrings.animated, "imgly_sticker_animated_"));
        categories.add(category(config, "imgly_sticker_category_smart", StickerCategoryStrings.smart, "imgly_smart_sticker_"));
        // The categories reach the UI config in the order emoticons, animated, smart.
        uiConfig.setStickerLists(categories);
    }

    /** A category of every registered sticker whose id starts with the prefix, in registration order. */
    private static StickerCategoryItem category(AssetConfig config, String id, int name, String stickerIdPrefix) {
        ArrayList<ImageStickerItem> stickers = new ArrayList<>();
        // Scans every ImageStickerAsset in the config; for example, an id
        // "imgly_smart_sticker_clock" matches the prefix "imgly_smart_sticker_" and lands in the
        // smart category.
        for (ImageStickerAsset asset : config.getConfigMap(ImageStickerAsset.class)) {
            if (asset.getId().startsWith(stickerIdPrefix)) {
                stickers.add(new ImageStickerItem(asset.getId(), null, asset.getSource()));
            }
        }
        // If no asset matches the prefix, stickers is empty and get(0) throws
        // IndexOutOfBoundsException, so each prefix needs at least one registered sticker.
        return new StickerCategoryItem(id, name, stickers.get(0).getThumbnailSource(), stickers);
    }
}
