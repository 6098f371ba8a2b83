package resources;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class LayoutIds {
    public static final int menuToolPanel = R.layout.imgly_panel_tool_menu;
    public static final int TRANSFORM_TOOL_PANEL = R.layout.imgly_panel_tool_transform;
    public static final int confirmOverlay = R.layout.imgly_widget_confirm_overlay;
    public static final int tabBar = R.layout.imgly_widget_tab_bar;
    public static final int tabTitle = R.layout.imgly_list_item_tab_title;
    public static final int VIDEO_ITEM = R.layout.imgly_list_item_video;
    public static final int VIDEO_ADD = R.layout.imgly_list_item_video_add;

    private LayoutIds() {
    }
}
