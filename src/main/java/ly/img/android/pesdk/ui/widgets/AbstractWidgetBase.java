/*
 * Gives subclasses a no-argument constructor for the state-aware relative layout.
 */
package ly.img.android.pesdk.ui.widgets;

import ly.img.android.pesdk.backend.views.abstracts.StateRelativeLayout;

public abstract class AbstractWidgetBase
    extends StateRelativeLayout
{
    protected AbstractWidgetBase() {
        super(null, null, 0);
    }
}
