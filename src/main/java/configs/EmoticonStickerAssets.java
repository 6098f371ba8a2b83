/*
 * Registers fifty-eight emoticon image sticker assets in the editor's AssetConfig, each built from
 * a string identifier, a resource id field of EmoticonStickerIds and the NO_OPTIONS option mode.
 * The work is one pass of appends to the ImageStickerAsset config map of the holder passed in by
 * AssetRegistry.apply. That method runs it after the font and trim registrations placed ahead of
 * it in its sequence.
 */
package configs;

import emoticonstickers.EmoticonStickerIds;
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;
import ly.img.android.pesdk.linker.ConfigMap;

abstract class EmoticonStickerAssets {
    /**
     * Reads the AssetConfig model from the holder on each call and appends to its sticker map
     * without keeping state between calls. A null holder throws on the first lookup.
     */
    static void registerStickers(SettingsHolderInterface settings) {
        AssetConfig config = settings.getSettingsModel(AssetConfig.class);
        ConfigMap stickerConfigMap = config.getConfigMap(ImageStickerAsset.class);
        // A single option mode is shared by all fifty-eight entries, so a change here applies to
        // every emoticon at once.
        ImageStickerAsset.StickerOptionMode noOptions = ImageStickerAsset.StickerOptionMode.NO_OPTIONS;
        // Identifiers use the prefix imgly_sticker_emoticons_ followed by a snake_case name. The
        // id field is the same name in camelCase, as with grin and grin here or tongue_out_wink
        // and tongueOutWink just below.
        stickerConfigMap.add(new ImageStickerAsset("imgly_sticker_emoticons_grin", EmoticonStickerIds.grin, noOptions));
        stickerConfigMap.add(new ImageStickerAsset("imgly_sticker_emoticons_laugh", EmoticonStickerIds.laugh, noOptions));
        stickerConfigMap.add(new ImageStickerAsset("imgly_sticker_emoticons_smile", EmoticonStickerIds.smile, noOptions));
        stickerConfigMap.add(new ImageStickerAsset("imgly_sticker_emoticons_wink", EmoticonStickerIds.wink, noOptions));
        stickerConfigMap.add(new ImageStickerAsset("imgly_sticker_emoticons_tongue_out_wink", EmoticonStickerIds.tongueOutWink, noOptions));
        stickerConfigMap.add(new ImageStickerAsset("imgly_sticker_emoticons_angel", EmoticonStickerIds.angel, noOptions));
        // kisses, loving and kiss are three separate identifiers with three separate id fields, so
        // each needs its own entry.
        stickerConfigMap.add(new ImageStickerAsset("imgly_sticker_emoticons_kisses", EmoticonStickerIds.kisses, noOptions));
        stickerConfigMap.add(new ImageStickerAsset("imgly_sticker_emoticons_loving", EmoticonStickerIds.loving, noOptions));
        stickerConfigMap.add(new ImageStickerAsset("imgly_sticker_emoticons_kiss", EmoticonStickerIds.kiss, noOptions));
        stickerConfigMap.add(new ImageStickerAsset("imgly_sticker_emoticons_wave", EmoticonStickerIds.wave, noOptions));
        stickerConfigMap.add(new ImageStickerAsset("imgly_sticker_emoticons_nerd", EmoticonStickerIds.nerd, noOptions));
        stickerConfigMap.add(new ImageStickerAsset("imgly_sticker_emoticons_cool", EmoticonStickerIds.cool, noOptions));
        stickerConfigMap.add(new ImageStickerAsset("imgly_sticker_emoticons_blush", EmoticonStickerIds.blush, noOptions));
        stickerConfigMap.add(new ImageStickerAsset("imgly_sticker_emoticons_duckface", EmoticonStickerIds.duckface, noOptions));
        stickerConfigMap.add(new ImageStickerAsset("imgly_sticker_emoticons_furious", EmoticonStickerIds.furious, noOptions));
        stickerConfigMap.add(new ImageStickerAsset("imgly_sticker_emoticons_angry", EmoticonStickerIds.angry, noOptions));
        // Multi-word names map by dropping each underscore and capitalizing the letter after it,
        // so steaming_furious becomes steamingFurious.
        stickerConfigMap.add(new ImageStickerAsset("imgly_sticker_emoticons_steaming_furious", EmoticonStickerIds.steamingFurious, noOptions));
        stickerConfigMap.add(new ImageStickerAsset("imgly_sticker_emoticons_sad", EmoticonStickerIds.sad, noOptions));
        stickerConfigMap.add(new ImageStickerAsset("imgly_sticker_emoticons_anxious", EmoticonStickerIds.anxious, noOptions));
        stickerConfigMap.add(new ImageStickerAsset("imgly_sticker_emoticons_cry", EmoticonStickerIds.cry, noOptions));
        stickerConfigMap.add(new ImageStickerAsset("imgly_sticker_emoticons_sobbing", EmoticonStickerIds.sobbing, noOptions));
        stickerConfigMap.add(new ImageStickerAsset("imgly_sticker_emoticons_loud_cry", EmoticonStickerIds.loudCry, noOptions));
        stickerConfigMap.add(new ImageStickerAsset("imgly_sticker_emoticons_wide_grin", EmoticonStickerIds.wideGrin, noOptions));
        stickerConfigMap.add(new ImageStickerAsset("imgly_sticker_emoticons_impatient", EmoticonStickerIds.impatient, noOptions));
        stickerConfigMap.add(new ImageStickerAsset("imgly_sticker_emoticons_tired", EmoticonStickerIds.tired, noOptions));
        stickerConfigMap.add(new ImageStickerAsset("imgly_sticker_emoticons_asleep", EmoticonStickerIds.asleep, noOptions));
        stickerConfigMap.add(new ImageStickerAsset("imgly_sticker_emoticons_sleepy", EmoticonStickerIds.sleepy, noOptions));
        stickerConfigMap.add(new ImageStickerAsset("imgly_sticker_emoticons_deceased", EmoticonStickerIds.deceased, noOptions));
        stickerConfigMap.add(new ImageStickerAsset("imgly_sticker_emoticons_attention", EmoticonStickerIds.attention, noOptions));
        stickerConfigMap.add(new ImageStickerAsset("imgly_sticker_emoticons_question", EmoticonStickerIds.question, noOptions));
        // The longest name follows the same rule: not_speaking_to_you pairs with notSpeakingToYou.
        stickerConfigMap.add(new ImageStickerAsset("imgly_sticker_emoticons_not_speaking_to_you", EmoticonStickerIds.notSpeakingToYou, noOptions));
        stickerConfigMap.add(new ImageStickerAsset("imgly_sticker_emoticons_sick", EmoticonStickerIds.sick, noOptions));
        stickerConfigMap.add(new ImageStickerAsset("imgly_sticker_emoticons_pumpkin", EmoticonStickerIds.pumpkin, noOptions));
        stickerConfigMap.add(new ImageStickerAsset("imgly_sticker_emoticons_boxer", EmoticonStickerIds.boxer, noOptions));
        stickerConfigMap.add(new ImageStickerAsset("imgly_sticker_emoticons_idea", EmoticonStickerIds.idea, noOptions));
        stickerConfigMap.add(new ImageStickerAsset("imgly_sticker_emoticons_smoking", EmoticonStickerIds.smoking, noOptions));
        stickerConfigMap.add(new ImageStickerAsset("imgly_sticker_emoticons_beer", EmoticonStickerIds.beer, noOptions));
        stickerConfigMap.add(new ImageStickerAsset("imgly_sticker_emoticons_skateboard", EmoticonStickerIds.skateboard, noOptions));
        stickerConfigMap.add(new ImageStickerAsset("imgly_sticker_emoticons_guitar", EmoticonStickerIds.guitar, noOptions));
        stickerConfigMap.add(new ImageStickerAsset("imgly_sticker_emoticons_music", EmoticonStickerIds.music, noOptions));
        stickerConfigMap.add(new ImageStickerAsset("imgly_sticker_emoticons_sunbathing", EmoticonStickerIds.sunbathing, noOptions));
        stickerConfigMap.add(new ImageStickerAsset("imgly_sticker_emoticons_hippie", EmoticonStickerIds.hippie, noOptions));
        // The string and the id field share the spelling humourous, so a change to one must be
        // matched in the other.
        stickerConfigMap.add(new ImageStickerAsset("imgly_sticker_emoticons_humourous", EmoticonStickerIds.humourous, noOptions));
        stickerConfigMap.add(new ImageStickerAsset("imgly_sticker_emoticons_hitman", EmoticonStickerIds.hitman, noOptions));
        // harry_potter pairs with harryPotter under the same underscore-to-camelCase rule.
        stickerConfigMap.add(new ImageStickerAsset("imgly_sticker_emoticons_harry_potter", EmoticonStickerIds.harryPotter, noOptions));
        stickerConfigMap.add(new ImageStickerAsset("imgly_sticker_emoticons_business", EmoticonStickerIds.business, noOptions));
        stickerConfigMap.add(new ImageStickerAsset("imgly_sticker_emoticons_batman", EmoticonStickerIds.batman, noOptions));
        stickerConfigMap.add(new ImageStickerAsset("imgly_sticker_emoticons_skull", EmoticonStickerIds.skull, noOptions));
        stickerConfigMap.add(new ImageStickerAsset("imgly_sticker_emoticons_ninja", EmoticonStickerIds.ninja, noOptions));
        stickerConfigMap.add(new ImageStickerAsset("imgly_sticker_emoticons_masked", EmoticonStickerIds.masked, noOptions));
        stickerConfigMap.add(new ImageStickerAsset("imgly_sticker_emoticons_alien", EmoticonStickerIds.alien, noOptions));
        stickerConfigMap.add(new ImageStickerAsset("imgly_sticker_emoticons_wrestler", EmoticonStickerIds.wrestler, noOptions));
        stickerConfigMap.add(new ImageStickerAsset("imgly_sticker_emoticons_devil", EmoticonStickerIds.devil, noOptions));
        // star is a different identifier from the animated set's imgly_sticker_animated_stars,
        // since both the prefix and the name differ.
        stickerConfigMap.add(new ImageStickerAsset("imgly_sticker_emoticons_star", EmoticonStickerIds.star, noOptions));
        // baby_chicken and the final chicken entry are separate identifiers backed by the separate
        // fields babyChicken and chicken.
        stickerConfigMap.add(new ImageStickerAsset("imgly_sticker_emoticons_baby_chicken", EmoticonStickerIds.babyChicken, noOptions));
        stickerConfigMap.add(new ImageStickerAsset("imgly_sticker_emoticons_rabbit", EmoticonStickerIds.rabbit, noOptions));
        stickerConfigMap.add(new ImageStickerAsset("imgly_sticker_emoticons_pig", EmoticonStickerIds.pig, noOptions));
        stickerConfigMap.add(new ImageStickerAsset("imgly_sticker_emoticons_chicken", EmoticonStickerIds.chicken, noOptions));
    }
}
