/*
 * Registers twelve image sticker assets in the editor's AssetConfig, each pairing a string
 * identifier with a resource id from AnimatedStickerIds and no sticker options.
 * AssetRegistry.apply calls it with the holder it receives.
 */
package configs;

import animatedstickers.AnimatedStickerIds;
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;
import ly.img.android.pesdk.linker.ConfigMap;

abstract class AnimatedStickerAssets {
    /**
     * Fetches the AssetConfig model from the holder, takes its ImageStickerAsset map and appends
     * the entries in written order. It keeps no state of its own, and a null holder throws on the
     * first lookup.
     */
    static void registerStickers(SettingsHolderInterface settings) {
        AssetConfig config = settings.getSettingsModel(AssetConfig.class);
        ConfigMap stickerConfigMap = config.getConfigMap(ImageStickerAsset.class);
        // Every entry reuses this one option mode value, so changing it here changes it for all
        // twelve stickers at once.
        ImageStickerAsset.StickerOptionMode noOptions = ImageStickerAsset.StickerOptionMode.NO_OPTIONS;
        // Each identifier is the prefix imgly_sticker_animated_ plus a snake_case name whose
        // camelCase form is the matching id field, as with movie_clap and movieClap or thumbs_up
        // and thumbsUp. A new sticker needs both the string and the field to follow that pattern.
        stickerConfigMap.add(new ImageStickerAsset("imgly_sticker_animated_camera", AnimatedStickerIds.camera, noOptions));
        stickerConfigMap.add(new ImageStickerAsset("imgly_sticker_animated_clouds", AnimatedStickerIds.clouds, noOptions));
        stickerConfigMap.add(new ImageStickerAsset("imgly_sticker_animated_coffee", AnimatedStickerIds.coffee, noOptions));
        stickerConfigMap.add(new ImageStickerAsset("imgly_sticker_animated_fire", AnimatedStickerIds.fire, noOptions));
        stickerConfigMap.add(new ImageStickerAsset("imgly_sticker_animated_flower", AnimatedStickerIds.flower, noOptions));
        stickerConfigMap.add(new ImageStickerAsset("imgly_sticker_animated_gift", AnimatedStickerIds.gift, noOptions));
        stickerConfigMap.add(new ImageStickerAsset("imgly_sticker_animated_heart", AnimatedStickerIds.heart, noOptions));
        stickerConfigMap.add(new ImageStickerAsset("imgly_sticker_animated_movie_clap", AnimatedStickerIds.movieClap, noOptions));
        stickerConfigMap.add(new ImageStickerAsset("imgly_sticker_animated_rainbow", AnimatedStickerIds.rainbow, noOptions));
        stickerConfigMap.add(new ImageStickerAsset("imgly_sticker_animated_stars", AnimatedStickerIds.stars, noOptions));
        stickerConfigMap.add(new ImageStickerAsset("imgly_sticker_animated_sun", AnimatedStickerIds.sun, noOptions));
        stickerConfigMap.add(new ImageStickerAsset("imgly_sticker_animated_thumbs_up", AnimatedStickerIds.thumbsUp, noOptions));
    }
}
