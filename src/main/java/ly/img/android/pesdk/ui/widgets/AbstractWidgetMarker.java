/*
 * Empty abstract base that subclasses extend without inheriting any members.
 */
package ly.img.android.pesdk.ui.widgets;

public abstract class AbstractWidgetMarker {
}
