package ly.img.android.pesdk.ui.viewholder

import android.view.View
import androidx.annotation.Keep
import ly.img.android.pesdk.ui.panels.item.CropMaskItem

/**
 * Implements [ly.img.android.pesdk.ui.adapter.ItemListAdapter.ItemViewHolder] for [CropMaskItem]: a crop row
 * that shows the mask's thumbnail and name.
 */
@Keep
open class CropMaskViewHolder @Keep constructor(v: View) : CropViewHolder(v)
