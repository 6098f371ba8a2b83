package configs;

import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;
import ly.img.android.pesdk.backend.text_design.layout.TextDesignBlocks;
import ly.img.android.pesdk.backend.text_design.layout.TextDesignBlocksCondensed;
import ly.img.android.pesdk.backend.text_design.layout.TextDesignBlocksLight;
import ly.img.android.pesdk.backend.text_design.layout.TextDesignCelebrate;
import ly.img.android.pesdk.backend.text_design.layout.TextDesignCelebrateSimple;
import ly.img.android.pesdk.backend.text_design.layout.TextDesignEqualWidth;
import ly.img.android.pesdk.backend.text_design.layout.TextDesignEqualWidthFat;
import ly.img.android.pesdk.backend.text_design.layout.TextDesignSunshine;
import ly.img.android.pesdk.backend.text_design.layout.TextDesignWatercolor;

/**
 * Registers the text design layouts as assets, so that the designs of the text design list are found.
 */
abstract class SettingsSectionP {
    static void apply(SettingsHolderInterface settings) {
        settings.getSettingsModel(AssetConfig.class).addAssets(
                new TextDesignBlocks(),
                new TextDesignBlocksLight(),
                new TextDesignBlocksCondensed(),
                new TextDesignEqualWidth(),
                new TextDesignEqualWidthFat(),
                new TextDesignCelebrate(),
                new TextDesignCelebrateSimple(),
                new TextDesignSunshine(),
                new TextDesignWatercolor());
    }
}
