package res;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class Layouts {
    public static final int audioOverlayOptionsPanel = R.layout.imgly_panel_tool_audio_overlay_options;
    public static final int FLOAT_SLIDER = R.layout.imgly_widget_float_slider;
    public static final int popupHint = R.layout.imgly_widget_popup_hint;
    public static final int titleBar = R.layout.imgly_widget_title_bar;
    public static final int titleText = R.layout.imgly_widget_title_text;
    public static final int PROGRESS_VIEW = R.layout.imgly_widget_progress;

    private Layouts() {
    }
}
