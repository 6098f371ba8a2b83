/*
 * Adds six weather smart stickers to the ImageStickerAsset config map of AssetConfig, one map.add
 * per sticker. Each asset pairs a string id with an ImageSource made from the sticker's class
 * rather than a drawable, and with the option mode NO_OPTIONS.
 */
package configs;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;
import ly.img.android.pesdk.backend.sticker_smart.LeftBlackSticker;
import ly.img.android.pesdk.backend.sticker_smart.LeftWhitePaddedSticker;
import ly.img.android.pesdk.backend.sticker_smart.LeftWhiteSticker;
import ly.img.android.pesdk.backend.sticker_smart.TopBlackSticker;
import ly.img.android.pesdk.backend.sticker_smart.TopWhitePaddedSticker;
import ly.img.android.pesdk.backend.sticker_smart.TopWhiteSticker;
import ly.img.android.pesdk.linker.ConfigMap;

/**
 * Registers the smart stickers that show the weather, drawn when shown from the editor's weather
 * provider.
 */
abstract class SettingsSectionX {
    static void apply(SettingsHolderInterface settings) {
        // The map is fetched once and reused for all six adds; every call to apply adds the six
        // again, in the order listed.
        ConfigMap<ImageStickerAsset> map = settings.getSettingsModel(AssetConfig.class).getConfigMap(ImageStickerAsset.class);
        ImageStickerAsset.StickerOptionMode noOptions = ImageStickerAsset.StickerOptionMode.NO_OPTIONS;
        // Ids follow imgly_smart_sticker_weather_ plus edge, colour and an optional _padded, so
        // TopWhitePaddedSticker becomes imgly_smart_sticker_weather_top_white_padded; anything
        // that names a sticker by this string has to change with it.
        map.add(new ImageStickerAsset("imgly_smart_sticker_weather_top_black", ImageSource.create(TopBlackSticker.class), noOptions));
        map.add(new ImageStickerAsset("imgly_smart_sticker_weather_top_white", ImageSource.create(TopWhiteSticker.class), noOptions));
        map.add(new ImageStickerAsset("imgly_smart_sticker_weather_top_white_padded", ImageSource.create(TopWhitePaddedSticker.class), noOptions));
        map.add(new ImageStickerAsset("imgly_smart_sticker_weather_left_black", ImageSource.create(LeftBlackSticker.class), noOptions));
        map.add(new ImageStickerAsset("imgly_smart_sticker_weather_left_white", ImageSource.create(LeftWhiteSticker.class), noOptions));
        map.add(new ImageStickerAsset("imgly_smart_sticker_weather_left_white_padded", ImageSource.create(LeftWhitePaddedSticker.class), noOptions));
    }
}
