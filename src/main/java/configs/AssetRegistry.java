/*
 * Applies every asset and settings registration to one settings holder by calling twenty-eight
 * static section methods in a fixed sequence. ClassInitializer.initAll loads the same classes in
 * the same sequence.
 */
package configs;

import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;

public abstract class AssetRegistry {
    public static void apply(Object settings) {
        // The parameter is typed Object and cast here, so any argument that is not a
        // SettingsHolderInterface fails with a ClassCastException before any section runs.
        SettingsHolderInterface holder = (SettingsHolderInterface) settings;
        SettingsSectionZ.apply(holder);
        SettingsSectionN.apply(holder);
        SettingsSectionV.apply(holder);
        SettingsSectionL.apply(holder);
        AnimatedStickerAssets.registerStickers(holder);
        VideoLibraryPanelRegistration.apply(holder);
        SettingsSectionR.apply(holder);
        SettingsSectionK.apply(holder);
        SettingsSectionO.apply(holder);
        SettingsSectionI.apply(holder);
        // Font registration is spread across the sequence: ExtraFontAssets, then GoogleFontAssets,
        // then PrimaryFontAssets, and NunitoFontAssets last.
        ExtraFontAssets.registerFonts(holder);
        SettingsSectionG.apply(holder);
        GoogleFontAssets.registerFonts(holder);
        SettingsSectionS.apply(holder);
        SettingsSectionJ.apply(holder);
        SettingsSectionT.apply(holder);
        SettingsSectionP.apply(holder);
        PrimaryFontAssets.registerFonts(holder);
        TrimPanelRegistration.apply(holder);
        SettingsSectionW.apply(holder);
        SettingsSectionQ.apply(holder);
        EmoticonStickerAssets.registerStickers(holder);
        SettingsSectionX.apply(holder);
        SettingsSectionU.apply(holder);
        SettingsSectionY.apply(holder);
        SettingsSectionM.apply(holder);
        SettingsSectionH.apply(holder);
        NunitoFontAssets.registerFonts(holder);
    }
}
