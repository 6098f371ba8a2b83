/*
 * Holds the drawable resource ids for the editor's tool menu icons and for its background removal,
 * mute, play/pause, undo and redo controls, all read as plain ints.
 */
package ui;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class UiDrawables {
    /**
     * Field names and drawable entries differ in places: the transform tool shows the crop icon,
     * composition shows the overview icon, audio shows the music icon and trim shows the scissors.
     */
    public static final int transformToolIcon = R.drawable.imgly_icon_menu_tool_crop;
    public static final int filterToolIcon = R.drawable.imgly_icon_menu_filter;
    public static final int adjustmentToolIcon = R.drawable.imgly_icon_menu_tool_adjust;
    public static final int focusToolIcon = R.drawable.imgly_icon_menu_focus;
    public static final int brushToolIcon = R.drawable.imgly_icon_menu_brush;
    public static final int stickerToolIcon = R.drawable.imgly_icon_menu_sticker;
    public static final int textToolIcon = R.drawable.imgly_icon_menu_text;
    public static final int textDesignToolIcon = R.drawable.imgly_icon_menu_text_design;
    public static final int frameToolIcon = R.drawable.imgly_icon_menu_frame;
    public static final int overlayToolIcon = R.drawable.imgly_icon_menu_overlay;
    public static final int compositionToolIcon = R.drawable.imgly_icon_overview;
    public static final int audioToolIcon = R.drawable.imgly_icon_menu_tool_music;
    public static final int trimToolIcon = R.drawable.imgly_icon_scissors;
    public static final int backgroundRemovalIcon = R.drawable.imgly_icon_bgremoval;
    public static final int muteUnmuteIcon = R.drawable.imgly_icon_mute_unmute;
    public static final int playPauseIcon = R.drawable.imgly_icon_play_pause_option;
    /**
     * The same undo and redo entries are also exposed through uiresources.UiDrawables and
     * uiresources.Icons.
     */
    public static final int undoIcon = R.drawable.imgly_icon_undo;
    public static final int redoIcon = R.drawable.imgly_icon_redo;

    /**
     * Private, so the class only serves its static ids.
     */
    private UiDrawables() {
    }
}
