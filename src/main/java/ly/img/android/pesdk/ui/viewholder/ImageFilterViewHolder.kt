/*
 * Binds a filter item into a list row with a label, a rendered filter preview and an intensity
 * value text. The value text is visible only while the row is selected and the filter is a color
 * filter. bindData sets the label and preview from the filter asset map and records showValue,
 * which setSelectedState reads, so a bind must come before the selection update for visibility to
 * match the item. onValueChanged writes the given settings' intensity as a percentage, and clicks
 * dispatch selection and then the item click.
 */
package ly.img.android.pesdk.ui.viewholder

import android.view.View
import android.widget.TextView

import androidx.annotation.Keep

import app.license.AppContextHolder

import ly.img.android.pesdk.backend.filter.FilterAsset
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.FilterSettings
import ly.img.android.pesdk.ui.adapter.ItemListAdapter
import ly.img.android.pesdk.ui.panels.FilterPreviewView
import ly.img.android.pesdk.ui.panels.item.FilterItem
import filterui.IdRes
import filterui.StringRes

/**
 * Implements [ItemListAdapter.ItemViewHolder] for [FilterItem]
 */
@Keep
open class ImageFilterViewHolder @Keep constructor(v: View) : ItemListAdapter.ItemViewHolder<FilterItem, Unit>(v), View.OnClickListener {
    /**
     * @hide
     */
    protected val contentHolder: View = v.findViewById(IdRes.contentHolder)

    /**
     * @hide
     */
    protected val labelTextView: TextView? = v.findViewById(IdRes.label)

    /**
     * @hide
     */
    protected val valueTextView: TextView? = v.findViewById(IdRes.value)

    /**
     * @hide
     */
    protected val filterPreviewView: FilterPreviewView? = v.findViewById(IdRes.filterPreview)

    /**
     * stateHandler must be set when this holder is constructed, because the !! throws otherwise.
     */
    private val assetConfig: AssetConfig = stateHandler!!.getSettings(AssetConfig::class.java)
    /**
     * Reset by each bindData; it is true only for color filter assets.
     */
    private var showValue: Boolean = false

    override fun onClick(v: View) {
        dispatchSelection()
        dispatchOnItemClick()
    }

    open fun onValueChanged(filterSettings: FilterSettings) {
        valueTextView?.let {
            // The intensity is scaled and rounded, so 0.75 becomes 75, which is passed into the
            // intensity string.
            it.text = AppContextHolder.getAppResource().getString(StringRes.intensity, Math.round(filterSettings.intensity * 100))
        }
    }

    public override fun setSelectedState(selected: Boolean) {
        // INVISIBLE keeps the text's layout space, so the row doesn't shift when selection
        // changes.
        valueTextView?.visibility = if (selected && showValue) View.VISIBLE else View.INVISIBLE
        contentHolder.setSelected(selected)
    }

    override fun bindData(data: FilterItem) {
        labelTextView?.text = data.getName()

        // When no asset is found, the preview view is left untouched.
        data.getAsset(assetConfig.getConfigMap(FilterAsset::class.java))?.let { assetData ->
            filterPreviewView?.apply {
                setFilter(assetData as FilterAsset)
                requestRender()
            }
        }

        // A missing asset gives null, which is not a ColorFilter, so showValue becomes false.
        showValue = data.getAsset(assetConfig.getConfigMap(FilterAsset::class.java)) is FilterAsset.ColorFilter
    }

    init {
        // Registered in init, which runs after the field initializers above have assigned
        // contentHolder.
        contentHolder.setOnClickListener(this)
    }
}
