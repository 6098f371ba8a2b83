/*
 * Adds twenty-one clock smart stickers to the ImageStickerAsset config map of AssetConfig: four
 * clock faces, four time displays, seven dates and six weekdays. apply fetches the map once and
 * calls map.add for each, in the listed order, pairing a string id with an ImageSource built from
 * the widget class and the NO_OPTIONS option mode. Nothing is kept between calls, so a repeated
 * apply adds the same twenty-one entries again.
 */
package configs;

import app.clock.widget.BlackBackgroundClockFaceWidget;
import app.clock.widget.BlackClockFaceWidget;
import app.clock.widget.WhiteBackgroundClockFaceWidget;
import app.clock.widget.WhiteClockFaceWidget;
import app.clock.widget.BlackTimeTextWidget;
import app.clock.widget.CyanTimeTextWidget;
import app.clock.widget.WhiteTimeTextWidget;
import app.clock.widget.WhiteDualTimeBoxWidget;
import app.clock.widget.BlackDateOutlineWidget;
import app.clock.widget.BlackDateWidget;
import app.clock.widget.BoldDateWidget;
import app.clock.widget.CyanDateWidget;
import app.clock.widget.LargeDateWidget;
import app.clock.widget.TransparentDateWidget;
import app.clock.widget.WhiteDateOutlineWidget;
import app.clock.widget.BlackWeekdayWidget;
import app.clock.widget.BoldWeekdayWidget;
import app.clock.widget.CyanWeekdayWidget;
import app.clock.widget.ShadowWeekdayWidget;
import app.clock.widget.WhiteOutlineWeekdayWidget;
import app.clock.widget.WhiteWeekdayWidget;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;
import ly.img.android.pesdk.linker.ConfigMap;

/**
 * Registers the smart stickers that show the clock: clock faces, times, dates and weekdays, drawn
 * when shown.
 */
abstract class SettingsSectionY {
    static void apply(SettingsHolderInterface settings) {
        ConfigMap<ImageStickerAsset> map = settings.getSettingsModel(AssetConfig.class).getConfigMap(ImageStickerAsset.class);
        // Held in a local only to shorten the lines below; every sticker here uses the same mode.
        ImageStickerAsset.StickerOptionMode noOptions = ImageStickerAsset.StickerOptionMode.NO_OPTIONS;
        // Each id is imgly_smart_sticker_ followed by the widget class name in snake case without
        // its Widget suffix, so BlackBackgroundClockFaceWidget gives
        // imgly_smart_sticker_black_background_clock_face; renaming a class does not change its
        // id, so the two are kept in line by hand.
        map.add(new ImageStickerAsset("imgly_smart_sticker_black_background_clock_face", ImageSource.create(BlackBackgroundClockFaceWidget.class), noOptions));
        map.add(new ImageStickerAsset("imgly_smart_sticker_black_clock_face", ImageSource.create(BlackClockFaceWidget.class), noOptions));
        map.add(new ImageStickerAsset("imgly_smart_sticker_white_background_clock_face", ImageSource.create(WhiteBackgroundClockFaceWidget.class), noOptions));
        map.add(new ImageStickerAsset("imgly_smart_sticker_white_clock_face", ImageSource.create(WhiteClockFaceWidget.class), noOptions));
        // Time stickers; the fourth, WhiteDualTimeBoxWidget, ends in _dual_time_box instead of the
        // _time_text of the three before it.
        map.add(new ImageStickerAsset("imgly_smart_sticker_black_time_text", ImageSource.create(BlackTimeTextWidget.class), noOptions));
        map.add(new ImageStickerAsset("imgly_smart_sticker_cyan_time_text", ImageSource.create(CyanTimeTextWidget.class), noOptions));
        map.add(new ImageStickerAsset("imgly_smart_sticker_white_time_text", ImageSource.create(WhiteTimeTextWidget.class), noOptions));
        map.add(new ImageStickerAsset("imgly_smart_sticker_white_dual_time_box", ImageSource.create(WhiteDualTimeBoxWidget.class), noOptions));
        // Date stickers: in the outline variants the colour comes first and outline last
        // (black_date_outline), unlike the weekday list below, where the id is
        // white_outline_weekday.
        map.add(new ImageStickerAsset("imgly_smart_sticker_black_date_outline", ImageSource.create(BlackDateOutlineWidget.class), noOptions));
        map.add(new ImageStickerAsset("imgly_smart_sticker_black_date", ImageSource.create(BlackDateWidget.class), noOptions));
        map.add(new ImageStickerAsset("imgly_smart_sticker_bold_date", ImageSource.create(BoldDateWidget.class), noOptions));
        map.add(new ImageStickerAsset("imgly_smart_sticker_cyan_date", ImageSource.create(CyanDateWidget.class), noOptions));
        map.add(new ImageStickerAsset("imgly_smart_sticker_large_date", ImageSource.create(LargeDateWidget.class), noOptions));
        map.add(new ImageStickerAsset("imgly_smart_sticker_transparent_date", ImageSource.create(TransparentDateWidget.class), noOptions));
        map.add(new ImageStickerAsset("imgly_smart_sticker_white_date_outline", ImageSource.create(WhiteDateOutlineWidget.class), noOptions));
        // Weekday stickers; the word order of each id follows its class name, so
        // WhiteOutlineWeekdayWidget gives imgly_smart_sticker_white_outline_weekday.
        map.add(new ImageStickerAsset("imgly_smart_sticker_black_weekday", ImageSource.create(BlackWeekdayWidget.class), noOptions));
        map.add(new ImageStickerAsset("imgly_smart_sticker_bold_weekday", ImageSource.create(BoldWeekdayWidget.class), noOptions));
        map.add(new ImageStickerAsset("imgly_smart_sticker_cyan_weekday", ImageSource.create(CyanWeekdayWidget.class), noOptions));
        map.add(new ImageStickerAsset("imgly_smart_sticker_shadow_weekday", ImageSource.create(ShadowWeekdayWidget.class), noOptions));
        map.add(new ImageStickerAsset("imgly_smart_sticker_white_outline_weekday", ImageSource.create(WhiteOutlineWeekdayWidget.class), noOptions));
        map.add(new ImageStickerAsset("imgly_smart_sticker_white_weekday", ImageSource.create(WhiteWeekdayWidget.class), noOptions));
    }
}
