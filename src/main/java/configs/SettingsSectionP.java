/*
 * Hands the editor's AssetConfig one new instance of every text design layout, sixteen current
 * ones followed by two legacy 3.5.0 ones, in a single addAssets call. apply keeps no state of its
 * own: it looks up the AssetConfig model from the settings holder it is given and passes the
 * instances straight through.
 */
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
import ly.img.android.pesdk.backend.text_design.layout.TextDesignMasked;
import ly.img.android.pesdk.backend.text_design.layout.TextDesignMaskedBadge;
import ly.img.android.pesdk.backend.text_design.layout.TextDesignMaskedSpeechBubble;
import ly.img.android.pesdk.backend.text_design.layout.TextDesignMaskedSpeechBubbleComic;
import ly.img.android.pesdk.backend.text_design.layout.TextDesignMultiline;
import ly.img.android.pesdk.backend.text_design.layout.TextDesignParticles;
import ly.img.android.pesdk.backend.text_design.layout.TextDesignRotated;
import ly.img.android.pesdk.backend.text_design.layout.TextDesignSunshine;
import ly.img.android.pesdk.backend.text_design.layout.TextDesignWatercolor;
import ly.img.android.pesdk.backend.text_design.layout.legacy.TextDesignBlocksLight_V3_5_0;
import ly.img.android.pesdk.backend.text_design.layout.legacy.TextDesignSunshine_V3_5_0;

/**
 * Registers the text design layouts as assets, so that the designs of the text design list are found.
 */
abstract class SettingsSectionP {
    /**
     * Every call builds fresh layout objects, so a second call passes AssetConfig a second set of
     * eighteen; nothing in the class stops that.
     */
    static void apply(SettingsHolderInterface settings) {
        // Java evaluates all eighteen arguments, left to right, before addAssets runs, so a
        // constructor that throws ends the whole call and no layout from this list is added.
        // BlocksLight and Sunshine each appear under two distinct classes, the current one and the
        // legacy one.
        settings.getSettingsModel(AssetConfig.class).addAssets(
                new TextDesignBlocks(),
                new TextDesignBlocksLight(),
                new TextDesignBlocksCondensed(),
                new TextDesignEqualWidth(),
                new TextDesignEqualWidthFat(),
                new TextDesignCelebrate(),
                new TextDesignCelebrateSimple(),
                new TextDesignSunshine(),
                new TextDesignWatercolor(),
                new TextDesignRotated(),
                new TextDesignMasked(),
                new TextDesignMaskedBadge(),
                new TextDesignMaskedSpeechBubble(),
                new TextDesignMaskedSpeechBubbleComic(),
                new TextDesignParticles(),
                new TextDesignMultiline(),
                // Under their versioned ids, for text design layers saved with the 3.5.0 layouts.
                new TextDesignBlocksLight_V3_5_0(),
                new TextDesignSunshine_V3_5_0());
    }
}
