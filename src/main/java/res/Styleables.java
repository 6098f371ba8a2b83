/*
 * Each int[] here is a styleable attribute array to pass to obtainStyledAttributes, and each int
 * is an index into the TypedArray that call returns, for a title bar, a grid list view and a seek
 * slider.
 */
package res;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class Styleables {
    public static final int[] ImgLyTitleBar = R.styleable.ImgLyTitleBar;
    public static final int ImgLyTitleBar_imgly_title_tab_content = R.styleable.ImgLyTitleBar_imgly_title_tab_content;
    public static final int[] GRID_LIST_VIEW = R.styleable.GridListView;
    public static final int COLUMN_WIDTH = R.styleable.GridListView_columnWidth;
    public static final int[] SEEK_SLIDER = R.styleable.SeekSlider;
    /**
     * THUMB_IMAGE through PROGRESS_COLOR are indexes into the TypedArray obtained with SEEK_SLIDER
     * only.
     */
    public static final int THUMB_IMAGE = R.styleable.SeekSlider_thumbImage;
    public static final int MIN_VALUE = R.styleable.SeekSlider_minValue;
    public static final int MAX_VALUE = R.styleable.SeekSlider_maxValue;
    public static final int BACKGROUND_COLOR = R.styleable.SeekSlider_backgroundColor;
    public static final int PROGRESS_COLOR = R.styleable.SeekSlider_progressColor;

    private Styleables() {
    }
}
