/*
 * Registers twenty-nine font assets in the editor's AssetConfig. Twenty-three have their own file
 * under fonts/, and six more identifiers load a file already named in this or another font class.
 */
package configs;

import ly.img.android.pesdk.backend.model.config.FontAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;
import ly.img.android.pesdk.linker.ConfigMap;

abstract class PrimaryFontAssets {
    /**
     * Looks up the AssetConfig model from the holder and appends to its FontAsset map in written
     * order. A null holder throws on the first lookup.
     */
    static void registerFonts(SettingsHolderInterface settings) {
        AssetConfig config = settings.getSettingsModel(AssetConfig.class);
        ConfigMap assetConfigMap = config.getConfigMap(FontAsset.class);
        // aleo_bold, ostrich_sans_black, lobster and ostrich_sans_bold use .otf files and the rest
        // use .ttf, so extensions must stay as written.
        assetConfigMap.add(new FontAsset("imgly_font_aleo_bold", "fonts/imgly_font_aleo_bold.otf"));
        assetConfigMap.add(new FontAsset("imgly_font_ostrich_sans_black", "fonts/imgly_font_ostrich_sans_black.otf"));
        assetConfigMap.add(new FontAsset("imgly_font_amaticsc", "fonts/imgly_font_amaticsc.ttf"));
        assetConfigMap.add(new FontAsset("imgly_font_sancreek", "fonts/imgly_font_sancreek.ttf"));
        assetConfigMap.add(new FontAsset("imgly_font_kumar_one_outline", "fonts/imgly_font_kumar_one_outline.ttf"));
        assetConfigMap.add(new FontAsset("imgly_font_fira_sans_regular", "fonts/imgly_font_fira_sans_regular.ttf"));
        assetConfigMap.add(new FontAsset("imgly_font_nixie_one", "fonts/imgly_font_nixie_one.ttf"));
        assetConfigMap.add(new FontAsset("imgly_font_lobster", "fonts/imgly_font_lobster.otf"));
        assetConfigMap.add(new FontAsset("imgly_font_molle", "fonts/imgly_font_molle.ttf"));
        assetConfigMap.add(new FontAsset("imgly_font_ostrich_sans_bold", "fonts/imgly_font_ostrich_sans_bold.otf"));
        assetConfigMap.add(new FontAsset("imgly_font_oswald_semi_bold", "fonts/imgly_font_oswald_semi_bold.ttf"));
        assetConfigMap.add(new FontAsset("imgly_font_codystar", "fonts/imgly_font_codystar.ttf"));
        assetConfigMap.add(new FontAsset("imgly_font_poppins", "fonts/imgly_font_poppins.ttf"));
        assetConfigMap.add(new FontAsset("imgly_font_trash_hand", "fonts/imgly_font_trash_hand.ttf"));
        assetConfigMap.add(new FontAsset("imgly_font_archivo_black", "fonts/imgly_font_archivo_black.ttf"));
        assetConfigMap.add(new FontAsset("imgly_font_carter_one", "fonts/imgly_font_carter_one.ttf"));
        assetConfigMap.add(new FontAsset("imgly_font_krona_one", "fonts/imgly_font_krona_one.ttf"));
        assetConfigMap.add(new FontAsset("imgly_font_monoton", "fonts/imgly_font_monoton.ttf"));
        assetConfigMap.add(new FontAsset("imgly_font_notable", "fonts/imgly_font_notable.ttf"));
        assetConfigMap.add(new FontAsset("imgly_font_palanquin_dark_semi_bold", "fonts/imgly_font_palanquin_dark_semi_bold.ttf"));
        assetConfigMap.add(new FontAsset("imgly_font_stint_ultra_expanded", "fonts/imgly_font_stint_ultra_expanded.ttf"));
        assetConfigMap.add(new FontAsset("imgly_font_yeseva_one", "fonts/imgly_font_yeseva_one.ttf"));
        assetConfigMap.add(new FontAsset("imgly_font_vt323", "fonts/imgly_font_vt323.ttf"));
        // bernier_regular reuses the sancreek file and cheque_regular reuses the kumar_one_outline
        // file registered above.
        assetConfigMap.add(new FontAsset("imgly_font_bernier_regular", "fonts/imgly_font_sancreek.ttf"));
        assetConfigMap.add(new FontAsset("imgly_font_cheque_regular", "fonts/imgly_font_kumar_one_outline.ttf"));
        // gagalin_regular loads the permanent marker file. That file has no entry in this class
        // but is registered under its own identifier by GoogleFontAssets.
        assetConfigMap.add(new FontAsset("imgly_font_gagalin_regular", "fonts/imgly_font_permanent_marker.ttf"));
        // hagin_caps_thin, nexa_script and perfograma load the nixie_one, molle and codystar
        // files, so changing one of those paths changes two identifiers.
        assetConfigMap.add(new FontAsset("imgly_font_hagin_caps_thin", "fonts/imgly_font_nixie_one.ttf"));
        assetConfigMap.add(new FontAsset("imgly_font_nexa_script", "fonts/imgly_font_molle.ttf"));
        assetConfigMap.add(new FontAsset("imgly_font_perfograma", "fonts/imgly_font_codystar.ttf"));
    }
}
