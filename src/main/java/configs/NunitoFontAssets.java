/*
 * Registers two font identifiers, nunito_bold and static_bold, that both load
 * imgly_font_nunito_bold.ttf. AssetRegistry.apply runs it last.
 */
package configs;

import ly.img.android.pesdk.backend.model.config.FontAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;
import ly.img.android.pesdk.linker.ConfigMap;

abstract class NunitoFontAssets {
    static void registerFonts(SettingsHolderInterface settings) {
        AssetConfig config = settings.getSettingsModel(AssetConfig.class);
        ConfigMap assetConfigMap = config.getConfigMap(FontAsset.class);
        assetConfigMap.add(new FontAsset("imgly_font_nunito_bold", "fonts/imgly_font_nunito_bold.ttf"));
        assetConfigMap.add(new FontAsset("imgly_font_static_bold", "fonts/imgly_font_nunito_bold.ttf"));
    }
}
