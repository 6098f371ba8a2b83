package configs;

import animatedstickers.AnimatedStickerIds;
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;
import ly.img.android.pesdk.linker.ConfigMap;

/**
 * Registers the animated stickers. Each id's suffix matches the AnimatedStickerIds field it points
 * to, written in camelCase.
 */
abstract class AnimatedStickerAssets {
    static void registerStickers(SettingsHolderInterface settings) {
        AssetConfig config = (AssetConfig) settings.b1(AssetConfig.class);
        ConfigMap stickerConfigMap = config.Z(ImageStickerAsset.class);
        // One shared NO_OPTIONS value is passed to every entry, so no sticker here gets options of
        // its own.
        ImageStickerAsset.b_2 noOptions = ImageStickerAsset.b_2.NO_OPTIONS;
        stickerConfigMap.a(new ImageStickerAsset("imgly_sticker_animated_camera", AnimatedStickerIds.camera, noOptions));
        stickerConfigMap.a(new ImageStickerAsset("imgly_sticker_animated_clouds", AnimatedStickerIds.clouds, noOptions));
        stickerConfigMap.a(new ImageStickerAsset("imgly_sticker_animated_coffee", AnimatedStickerIds.coffee, noOptions));
        stickerConfigMap.a(new ImageStickerAsset("imgly_sticker_animated_fire", AnimatedStickerIds.fire, noOptions));
        stickerConfigMap.a(new ImageStickerAsset("imgly_sticker_animated_flower", AnimatedStickerIds.flower, noOptions));
        stickerConfigMap.a(new ImageStickerAsset("imgly_sticker_animated_gift", AnimatedStickerIds.gift, noOptions));
        stickerConfigMap.a(new ImageStickerAsset("imgly_sticker_animated_heart", AnimatedStickerIds.heart, noOptions));
        // Multi-word suffixes map to camelCase fields, for example movie_clap to movieClap.
        stickerConfigMap.a(new ImageStickerAsset("imgly_sticker_animated_movie_clap", AnimatedStickerIds.movieClap, noOptions));
        stickerConfigMap.a(new ImageStickerAsset("imgly_sticker_animated_rainbow", AnimatedStickerIds.rainbow, noOptions));
        stickerConfigMap.a(new ImageStickerAsset("imgly_sticker_animated_stars", AnimatedStickerIds.stars, noOptions));
        stickerConfigMap.a(new ImageStickerAsset("imgly_sticker_animated_sun", AnimatedStickerIds.sun, noOptions));
        stickerConfigMap.a(new ImageStickerAsset("imgly_sticker_animated_thumbs_up", AnimatedStickerIds.thumbsUp, noOptions));
    }
}
