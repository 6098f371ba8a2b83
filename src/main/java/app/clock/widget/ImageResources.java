package app.clock.widget;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class ImageResources {
    public static final int iconTopWhite = R.drawable.imgly_icon_weather_top_white;
    public static final int iconTopBlack = R.drawable.imgly_icon_weather_top_black;
    public static final int iconLeftWhite = R.drawable.imgly_icon_weather_left_white;
    public static final int iconLeftBlack = R.drawable.imgly_icon_weather_left_black;
    public static final int dial = R.drawable.imgly_dual_time_box_dial;

    private ImageResources() {
    }
}
