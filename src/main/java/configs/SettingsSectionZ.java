package configs;

import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;

/**
 * The first section AssetRegistry.apply runs. Nothing in the tree is left for it to register: the
 * tool panels and the bundled fonts, stickers, filters, text designs, overlays and frames are
 * registered by the other sections, so it registers nothing.
 */
abstract class SettingsSectionZ {
    static void apply(SettingsHolderInterface settings) {
    }
}
