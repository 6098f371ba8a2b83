/*
 * Binds a crop aspect item into a list row, showing its name and one of three images: a static
 * thumbnail, a bitmap made by createAsyncData, or an aspect-shaped preview view. The constructor
 * finds the row views and reads the crop aspect asset map from the asset settings.
 * bindData(rawItem) stores the item, swaps a toggle item for its current variant and chooses which
 * image view is visible. A click on an already selected toggle item flips it first, and selection
 * and click are then dispatched as for any other item.
 */
package ly.img.android.pesdk.ui.viewholder

import android.graphics.Bitmap
import android.view.View
import android.widget.TextView

import androidx.annotation.Keep

import ly.img.android.pesdk.backend.model.config.CropAspectAsset
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.linker.ConfigMap
import ly.img.android.pesdk.ui.adapter.ItemListAdapter
import ly.img.android.pesdk.ui.panels.item.CropAspectItem
import ly.img.android.pesdk.ui.panels.item.ToggleAspectItem
import ly.img.android.pesdk.ui.view.CropAspectView
import ly.img.android.pesdk.ui.widgets.ImageSourceView
import cropui.IdRes
import ly.img.android.pesdk.utils.MathUtils

/**
 * Implements [ItemListAdapter.ItemViewHolder] for [CropAspectItem]
 */
@Keep
open class CropViewHolder @Keep constructor(v: View) : ItemListAdapter.ItemViewHolder<CropAspectItem, Bitmap>(v), View.OnClickListener {
    /**
     * @hide
     */
    val contentHolder: View = v.findViewById<View>(IdRes.contentHolder).also { it.setOnClickListener(this) }

    private val textView: TextView? = v.findViewById(IdRes.label)
    private val iconView: ImageSourceView? = v.findViewById(IdRes.icon)
    private val aspectImage: CropAspectView? = v.findViewById(IdRes.aspect)

    /**
     * stateHandler must be set by the time this holder is constructed, because the !! throws
     * otherwise.
     */
    private val assetConfig: AssetConfig = stateHandler!!.getSettings(AssetConfig::class.java)
    private val cropAspectAssets: ConfigMap<CropAspectAsset> = assetConfig.getConfigMap(CropAspectAsset::class.java)

    /**
     * Holds the raw item as bound, not its resolved variant, so that onClick can call toggle() on
     * the toggle item itself.
     */
    private var currentItemData: CropAspectItem? = null

    override fun onClick(v: View) {
        // A second click on the selected toggle item switches its orientation
        if (contentHolder.isSelected) {
            val itemData = currentItemData
            if (itemData is ToggleAspectItem) {
                itemData.toggle()

                // Invalidation follows the toggle so that the changed current variant gets shown;
                // selection and click are still dispatched below.
                dispatchInvalidate()
            }
        }

        dispatchSelection()
        dispatchOnItemClick()
    }

    public override fun setSelectedState(selected: Boolean) {
        contentHolder.setSelected(selected)
    }

    override fun createAsyncData(item: CropAspectItem): Bitmap? {
        // The size scales with density, so a density of 2.0 gives 64 * 2.0 = 128 px. Items with a
        // static thumbnail get null, since bindData already set their image source.
        return if (!item.hasStaticThumbnail()) item.getThumbnailBitmap(MathUtils.roundToInt(64 * uiDensity)) else null
    }

    override fun bindData(rawItem: CropAspectItem) {
        currentItemData = rawItem
        // A toggle item is displayed through its current variant, and any other item is displayed
        // as it is.
        val item = (rawItem as? ToggleAspectItem)?.currentItem ?: rawItem

        textView?.text = item.resolveName(cropAspectAssets)

        if (item.hasStaticThumbnail()) {
            iconView?.apply {
                visibility = View.VISIBLE
                setImageSource(item.getThumbnailSource())
            }

            aspectImage?.visibility = View.INVISIBLE
        } else {
            iconView?.visibility = View.INVISIBLE

            // When the asset is missing from the map, free crop is used, which hides this view too
            // and leaves only the label.
            aspectImage?.let { aspectImage ->
                val aspect = item.getAsset(cropAspectAssets) as CropAspectAsset?
                        ?: CropAspectAsset.FREE_CROP

                if (aspect.isFreeCrop()) {
                    aspectImage.visibility = View.INVISIBLE
                } else {
                    aspectImage.aspect = aspect.getAspect().toFloat()
                    aspectImage.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Receives the bitmap from createAsyncData and only updates the icon.
     */
    override fun bindData(item: CropAspectItem, bitmap: Bitmap) {
        iconView?.setImageBitmap(bitmap)
    }
}
