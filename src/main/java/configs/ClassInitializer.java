/*
 * Forces static initialization of each configuration class in the same order AssetRegistry.apply
 * calls them. TrimPanelRegistration and VideoLibraryPanelRegistration register their UI panels and
 * titles in static blocks, so for them this load is what does the registering.
 */
package configs;

public abstract class ClassInitializer {
    // Loads the class with initialization so its static block runs.
    private static void initClass(Class module) {
        try {
            // Passing true makes forName run static initializers, and the JVM initializes a class
            // at most once, so a repeated call adds no further registrations.
            Class.forName(module.getName(), true, module.getClassLoader());
        } catch (ClassNotFoundException e) {
        }
    }

    /**
     * Needs no settings holder, so it can run before any settings object exists.
     */
    public static void initAll() {
        initClass(SettingsSectionZ.class);
        initClass(SettingsSectionN.class);
        initClass(SettingsSectionV.class);
        initClass(SettingsSectionL.class);
        initClass(AnimatedStickerAssets.class);
        initClass(VideoLibraryPanelRegistration.class);
        initClass(SettingsSectionR.class);
        initClass(SettingsSectionK.class);
        initClass(SettingsSectionO.class);
        initClass(SettingsSectionI.class);
        initClass(ExtraFontAssets.class);
        initClass(SettingsSectionG.class);
        initClass(GoogleFontAssets.class);
        initClass(SettingsSectionS.class);
        initClass(SettingsSectionJ.class);
        initClass(SettingsSectionT.class);
        initClass(SettingsSectionP.class);
        initClass(PrimaryFontAssets.class);
        initClass(TrimPanelRegistration.class);
        initClass(SettingsSectionW.class);
        initClass(SettingsSectionQ.class);
        initClass(EmoticonStickerAssets.class);
        initClass(SettingsSectionX.class);
        initClass(SettingsSectionU.class);
        initClass(SettingsSectionY.class);
        initClass(SettingsSectionM.class);
        initClass(SettingsSectionH.class);
        initClass(NunitoFontAssets.class);
    }
}
