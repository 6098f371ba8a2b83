/*
 * Shows Giphy sticker previews in a RecyclerView list and reports which sticker the user picks.
 * The base ThreadResource receives ITEM_CALLBACK, and getItem supplies the Data used by both bind
 * and onClick. Each preview loads the small preview GIF through Glide, while a click passes the
 * original image URL to stickerSelectedListener.
 */
package giphy.ui

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import flow.ThreadResource
import giphy.R
import interaction.ItemClickHandler
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.giphy.data.Data
import sticker.StickerSelectedListener

class GiphyStickerAdapter(
  val stickerSelectedListener: StickerSelectedListener,
  val aspectRatio: Float,
) : ThreadResource<Data, GiphyStickerAdapter.StickerViewHolder>(ITEM_CALLBACK) {

  override fun onBindViewHolder(holder: StickerViewHolder, position: Int): Unit = holder.bind(getItem(position))

  /**
   * The click listener is set once per holder, so a recycled holder looks up its current item at
   * click time instead of keeping the one it was bound with.
   */
  inner class StickerViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
    private val imageView: ImageView = view.findViewById(R.id.image)

    init {
      itemView.setOnClickListener(this)
      // Keep every preview at the adapter's width-to-height ratio
      (imageView.layoutParams as ConstraintLayout.LayoutParams).dimensionRatio = "$aspectRatio:1"
    }

    // The item may be null, so each step of the URL path is null-safe.
    fun bind(data: Data?) {
      Glide.with(itemView)
        .load(data?.images?.previewGif?.url)
        .override(SIZE_ORIGINAL)
        .into(imageView)
    }

    override fun onClick(view: View) {
      val data = getItem(bindingAdapterPosition)
      ItemClickHandler.onItemClicked(itemView)
      stickerSelectedListener.onStickerSelected(ImageSource.create(Uri.parse(data?.images?.original?.url)))
    }

  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StickerViewHolder {
    // attachToRoot is false because RecyclerView attaches the view itself; parent still supplies
    // the layout params.
    return StickerViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.giphy_sticker_item, parent, false))
  }

  companion object {
    // Glide's marker for loading an image at its original size
    private const val SIZE_ORIGINAL = Int.MIN_VALUE

    private val ITEM_CALLBACK = object : DiffUtil.ItemCallback<Data>() {
      override fun areContentsTheSame(oldItem: Data, newItem: Data): Boolean = oldItem == newItem
      // Matching by id means an item whose fields change but keeps its id is updated in place
      // rather than removed and reinserted.
      override fun areItemsTheSame(oldItem: Data, newItem: Data): Boolean = oldItem.id == newItem.id
    }
  }

}
