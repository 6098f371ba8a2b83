/*
 * Registers twenty-one font assets in the editor's AssetConfig, each pairing a font identifier
 * with a file path under fonts/. Several identifiers reuse another entry's file, so one font file
 * can appear under more than one name.
 */
package configs;

import ly.img.android.pesdk.backend.model.config.FontAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;
import ly.img.android.pesdk.linker.ConfigMap;

abstract class ExtraFontAssets {
    /**
     * Fetches the FontAsset map from the holder's AssetConfig and appends entries in written
     * order. No identifier repeats across this class, GoogleFontAssets, PrimaryFontAssets and
     * NunitoFontAssets.
     */
    static void registerFonts(SettingsHolderInterface settings) {
        AssetConfig config = settings.getSettingsModel(AssetConfig.class);
        ConfigMap assetConfigMap = config.getConfigMap(FontAsset.class);
        assetConfigMap.add(new FontAsset("imgly_font_abril_fatface_regular", "fonts/imgly_font_abril_fatface_regular.ttf"));
        assetConfigMap.add(new FontAsset("imgly_font_allison_regular", "fonts/imgly_font_allison_regular.ttf"));
        assetConfigMap.add(new FontAsset("imgly_font_handycheera_regular", "fonts/imgly_font_handycheera_regular.otf"));
        // hello_sunshine and hello_sunshine_italic both load imgly_font_cookie_regular.ttf, the
        // same file later registered as cookie_regular and wolesbro. Moving that file therefore
        // affects four identifiers.
        assetConfigMap.add(new FontAsset("imgly_font_hello_sunshine", "fonts/imgly_font_cookie_regular.ttf"));
        assetConfigMap.add(new FontAsset("imgly_font_hello_sunshine_italic", "fonts/imgly_font_cookie_regular.ttf"));
        // The permanent marker file is also used by imgly_font_permanent_marker in
        // GoogleFontAssets and by imgly_font_gagalin_regular in PrimaryFontAssets.
        assetConfigMap.add(new FontAsset("imgly_font_hello_sunshine_marker", "fonts/imgly_font_permanent_marker.ttf"));
        // Extensions vary between .ttf and .otf, so each path must match the real file name
        // exactly.
        assetConfigMap.add(new FontAsset("imgly_font_montserrat_light", "fonts/imgly_font_montserrat_light.otf"));
        assetConfigMap.add(new FontAsset("imgly_font_ostrich_sans_heavy", "fonts/imgly_font_ostrich_sans_heavy.otf"));
        assetConfigMap.add(new FontAsset("imgly_font_roboto_black", "fonts/imgly_font_roboto_black.ttf"));
        assetConfigMap.add(new FontAsset("imgly_font_roboto_light", "fonts/imgly_font_roboto_light.ttf"));
        assetConfigMap.add(new FontAsset("imgly_font_petit_formal_script", "fonts/imgly_font_petit_formal_script.ttf"));
        assetConfigMap.add(new FontAsset("imgly_font_rasa_500", "fonts/imgly_font_rasa_500.ttf"));
        assetConfigMap.add(new FontAsset("imgly_font_rasa_regular", "fonts/imgly_font_rasa_regular.ttf"));
        assetConfigMap.add(new FontAsset("imgly_font_sue_ellen_francisco", "fonts/imgly_font_sue_ellen_francisco.ttf"));
        assetConfigMap.add(new FontAsset("imgly_font_ultra", "fonts/imgly_font_ultra.ttf"));
        assetConfigMap.add(new FontAsset("imgly_font_cookie_regular", "fonts/imgly_font_cookie_regular.ttf"));
        // From here on, identifiers point at files of earlier entries: panton_black_caps to
        // roboto_black, panton_light_caps to roboto_light, summer_font_light to
        // sue_ellen_francisco, amberlight to allison_regular and wolesbro to cookie_regular.
        assetConfigMap.add(new FontAsset("imgly_font_panton_black_caps", "fonts/imgly_font_roboto_black.ttf"));
        assetConfigMap.add(new FontAsset("imgly_font_panton_light_caps", "fonts/imgly_font_roboto_light.ttf"));
        assetConfigMap.add(new FontAsset("imgly_font_summer_font_light", "fonts/imgly_font_sue_ellen_francisco.ttf"));
        assetConfigMap.add(new FontAsset("imgly_font_amberlight", "fonts/imgly_font_allison_regular.ttf"));
        assetConfigMap.add(new FontAsset("imgly_font_wolesbro", "fonts/imgly_font_cookie_regular.ttf"));
    }
}
