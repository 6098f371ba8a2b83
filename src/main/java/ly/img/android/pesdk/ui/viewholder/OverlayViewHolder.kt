/*
 * A row for an OverlayItem with a label, an optional intensity text and a thumbnail built in the
 * same two stages as the default rows. Each bind fills the intensity text from OverlaySettings,
 * and onValueChanged refreshes it. The text is visible only while the row is selected and the item
 * is not the empty overlay. A click on the content holder dispatches a selection and then an item
 * click.
 */
package ly.img.android.pesdk.ui.viewholder

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.Keep
import app.license.AppContextHolder
import filterui.StringRes
import jp.forkiz.app.R
import ly.img.android.pesdk.backend.model.config.OverlayAsset
import ly.img.android.pesdk.backend.model.state.OverlaySettings
import ly.img.android.pesdk.ui.adapter.ItemListAdapter
import ly.img.android.pesdk.ui.panels.item.OverlayItem

/**
 * The row of an overlay: its thumbnail and name; while selected it shows the overlay's intensity
 * (OverlayStateBinder hands it the changes).
 */
@Keep
open class OverlayViewHolder @Keep constructor(v: View) : ItemListAdapter.ItemViewHolder<OverlayItem, Bitmap?>(v), View.OnClickListener {
    protected val contentHolder: View = v.findViewById(R.id.contentHolder) ?: v
    protected val labelTextView: TextView? = v.findViewById(R.id.label)
    protected val valueTextView: TextView? = v.findViewById(R.id.value)
    protected val imageView: ImageView? = v.findViewById(R.id.image)
    private var showValue = false

    init {
        contentHolder.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        dispatchSelection()
        dispatchOnItemClick()
    }

    open fun onValueChanged(overlaySettings: OverlaySettings) {
        // The intensity is multiplied by 100 and rounded into the string resource, so for example
        // 0.42 is shown as 42.
        valueTextView?.text = AppContextHolder.getAppResource().getString(StringRes.intensity, Math.round(overlaySettings.getIntensity() * 100))
    }

    public override fun setSelectedState(selected: Boolean) {
        // The empty overlay has no intensity to show.
        valueTextView?.visibility = if (selected && showValue) View.VISIBLE else View.INVISIBLE
        contentHolder.isSelected = selected
    }

    override fun bindData(data: OverlayItem) {
        labelTextView?.text = data.name
        imageView?.setImageDrawable(null)
        // setSelectedState reads this flag, so the visibility it sets follows the item bound most
        // recently.
        showValue = data.identifier != OverlayAsset.NONE.id
        // Without a state handler, the value text keeps whatever it showed before.
        stateHandler?.let { onValueChanged(it[OverlaySettings::class]) }
    }

    override fun createAsyncData(data: OverlayItem): Bitmap? =
        if (imageView != null && data.hasThumbnail()) data.getThumbnailBitmap(Math.round(48 * uiDensity)) else null

    override fun bindData(data: OverlayItem, thumbnail: Bitmap?) {
        imageView?.setImageBitmap(thumbnail)
    }
}
