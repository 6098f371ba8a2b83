/*
 * Inflates the tab bar layout, using a theme built from the context and defStyleAttr, into this
 * state-aware relative layout. It keeps the inflated horizontal list as the tab list. The
 * tab-content holder setter only triggers a tab refresh.
 */
package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.util.AttributeSet
import resources.LayoutIds
import resources.ResourceIds
import ly.img.android.pesdk.backend.views.abstracts.StateRelativeLayout
import ly.img.android.pesdk.ui.activity.ImgLyActivity

@Suppress("unused")
open class ImgLyTabBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : StateRelativeLayout(context, attrs, defStyleAttr) {
    /**
     * The theme is derived from defStyleAttr, so the inflated children follow the style passed to
     * this view.
     */
    private val inflater = ImgLyActivity.inflaterWithTheme(context, defStyleAttr)
    private val tabList: HorizontalListView

    init {
        // Inflation must come first, because tabList is looked up inside the inflated layout.
        inflater.inflate(LayoutIds.tabBar, this)
        tabList = findViewById(ResourceIds.tabList)
    }

    /**
     * Set the holder of the tab content. Currently only refreshes the tabs.
     *
     * @param tabContentHolder any UI element that contains [ImgLyTabContent]
     */
    fun setTabContentHolder(tabContentHolder: AbstractWidgetBase?) {
        updateTabs()
    }

    fun getTabContentHolder(): AbstractWidgetBase? {
        return null
    }

    private fun updateTabs() {}

}
