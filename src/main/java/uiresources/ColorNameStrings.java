/*
 * Maps each color name, from white to turquoise, to the string resource that holds it.
 */
package uiresources;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class ColorNameStrings {
    /**
     * Each field name is the resource entry name in camel case, for example lightBlue for
     * color_light_blue.
     */
    public static final int white = R.string.color_white;
    public static final int gray = R.string.color_gray;
    public static final int black = R.string.color_black;
    public static final int lightBlue = R.string.color_light_blue;
    public static final int blue = R.string.color_blue;
    public static final int purple = R.string.color_purple;
    public static final int lilac = R.string.color_lilac;
    public static final int pink = R.string.color_pink;
    public static final int red = R.string.color_red;
    public static final int orange = R.string.color_orange;
    public static final int apricot = R.string.color_apricot;
    public static final int yellow = R.string.color_yellow;
    public static final int lime = R.string.color_lime;
    public static final int green = R.string.color_green;
    public static final int turquoise = R.string.color_turquoise;

    /**
     * Private, so the class only serves its static ids.
     */
    private ColorNameStrings() {
    }
}
