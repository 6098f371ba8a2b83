/*
 * Registers twelve font assets in the editor's AssetConfig. The first seven have their own files,
 * and the last five reuse one of those files under another identifier.
 */
package configs;

import ly.img.android.pesdk.backend.model.config.FontAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;
import ly.img.android.pesdk.linker.ConfigMap;

abstract class GoogleFontAssets {
    static void registerFonts(SettingsHolderInterface settings) {
        AssetConfig config = settings.getSettingsModel(AssetConfig.class);
        // Appends to the same FontAsset map the other font classes fill, taken from the holder's
        // AssetConfig on each call.
        ConfigMap assetConfigMap = config.getConfigMap(FontAsset.class);
        assetConfigMap.add(new FontAsset("imgly_font_open_sans_bold", "fonts/imgly_font_open_sans_bold.ttf"));
        assetConfigMap.add(new FontAsset("imgly_font_bungee_inline", "fonts/imgly_font_bungee_inline.ttf"));
        assetConfigMap.add(new FontAsset("imgly_font_outfit_bold", "fonts/imgly_font_outfit_bold.ttf"));
        assetConfigMap.add(new FontAsset("imgly_font_lexend_bold", "fonts/imgly_font_lexend_bold.ttf"));
        // imgly_font_permanent_marker.ttf is also referenced by ExtraFontAssets and
        // PrimaryFontAssets, so renaming the file touches three classes.
        assetConfigMap.add(new FontAsset("imgly_font_permanent_marker", "fonts/imgly_font_permanent_marker.ttf"));
        assetConfigMap.add(new FontAsset("imgly_font_roboto_black_italic", "fonts/imgly_font_roboto_black_italic.ttf"));
        assetConfigMap.add(new FontAsset("imgly_font_roboto_light_italic", "fonts/imgly_font_roboto_light_italic.ttf"));
        // The aliases map as follows: intro_inline uses bungee_inline, the two panton italic caps
        // use the roboto italic files, galano_grotesque_bold uses lexend_bold and campton_bold
        // uses outfit_bold.
        assetConfigMap.add(new FontAsset("imgly_font_intro_inline", "fonts/imgly_font_bungee_inline.ttf"));
        assetConfigMap.add(new FontAsset("imgly_font_panton_black_italic_caps", "fonts/imgly_font_roboto_black_italic.ttf"));
        assetConfigMap.add(new FontAsset("imgly_font_panton_light_italic_caps", "fonts/imgly_font_roboto_light_italic.ttf"));
        assetConfigMap.add(new FontAsset("imgly_font_galano_grotesque_bold", "fonts/imgly_font_lexend_bold.ttf"));
        assetConfigMap.add(new FontAsset("imgly_font_campton_bold", "fonts/imgly_font_outfit_bold.ttf"));
    }
}
