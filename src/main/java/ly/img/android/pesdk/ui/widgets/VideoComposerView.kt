/*
 * Shows the video composition's parts as a horizontal list, optionally followed by a tile that
 * adds videos. Once a state handler is attached, a posted setupList builds a MappedItemList over
 * the VideoCompositionSettings parts, installs it in a fresh ItemListAdapter, and attaches an
 * ItemTouchHelper driven by TouchCallback. Dragging reorders the adapter through onMove, and on
 * release clearView writes the dragged part into the composition settings. Tapping a video sets it
 * on VideoState and pushes the trim tool. Tapping the add tile first tries the in-app library by
 * reflection, and otherwise launches a picker intent whose result handlePickResult turns into new
 * parts.
 */
package ly.img.android.pesdk.ui.widgets

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.DragEvent
import android.view.View
import android.widget.Toast

import androidx.annotation.Keep
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import app.license.AppContextHolder
import media.MediaType
import app.license.StringResources

import java.lang.reflect.InvocationTargetException

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.VideoPart
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.activity.ImgLyContext
import ly.img.android.pesdk.ui.adapter.DataSourceInterface
import ly.img.android.pesdk.ui.adapter.ItemListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigComposition
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.VideoLibraryToolPanel
import ly.img.android.pesdk.ui.panels.item.AbstractItem
import ly.img.android.pesdk.ui.viewholder.DefaultViewHolder
import ly.img.android.pesdk.utils.MediaUtils
import ly.img.android.pesdk.utils.ResettableLazy
import ly.img.android.pesdk.utils.ThreadUtils

import resources.LayoutIds
import composition.CompositionPart
import composition.MappedItemList

/**
 * VideoComposerView holds and shows the video composition.
 * Allows the user to reorder the videos by drag and drop and to open the trim tool for a video.
 */
open class VideoComposerView @Keep @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : HorizontalListView(context, attrs, defStyle) {

  /**
   * Each state object is fetched with getOrCreate on first access and cached afterwards, so
   * stateHandler is read only when a member first needs that state, not at construction.
   */
  private val uiConfigLazy = lazy {
    stateHandler.getOrCreate(UiConfigComposition::class.java)
  }
  private val menuStateLazy = lazy {
    stateHandler.getOrCreate(UiStateMenu::class.java)
  }
  private val videoStateLazy = lazy {
    stateHandler.getOrCreate(VideoState::class.java)
  }
  private val settingsLazy = lazy {
    stateHandler.getOrCreate(VideoCompositionSettings::class.java)
  }

  private val uiConfig get() = uiConfigLazy.value
  private val menuState get() = menuStateLazy.value
  private val videoCompositionSettings get() = settingsLazy.value
  private val videoState get() = videoStateLazy.value

  /**
   * Replaced by setListAdapter; the initial empty adapter gives onDetachSetup and TouchCallback an
   * instance to use before setupList has run.
   */
  private var adapter = ItemListAdapter()
  /**
   * The helper is built on the first read of value, and building it also attaches it to this list;
   * setupList is what triggers that read.
   */
  private val touchHelperHolder = ResettableLazy<ItemTouchHelper> {
    ItemTouchHelper(TouchCallback()).also {
      it.attachToRecyclerView(this)
    }
  }

  /**
   * Each call installs a new adapter instance, so the routing of selections to onItemSelected is
   * set up again on that instance.
   */
  private fun setListAdapter(list: List<DataSourceInterface>) {
    adapter = ItemListAdapter().also {
      it.setData(list)
      setAdapter(it)
      it.setOnItemSelectedListener { dsi -> onItemSelected(this, dsi) }
    }
  }

  /**
   * Attaches adapter to view and click handlers
   */
  override fun onAttachSetup(stateHandler: StateHandler?) {
    super.onAttachSetup(stateHandler)
    // The flag is read once, here; stateHandler must be non-null or the !! throws.
    val isLibraryEnabled = stateHandler!!.getState(UiConfigComposition::class).isAddVideoEnabled

    // post defers building the list to a later pass of the UI thread's message queue, after this
    // setup has returned.
    post { setupList(this, isLibraryEnabled) }
  }

  /**
   * Detaches the touch helper and the click handler from the view
   */
  override fun onDetachSetup(stateHandler: StateHandler?) {
    super.onDetachSetup(stateHandler)
    // DetachTouchHelper is handed to reset; it unhooks a helper by attaching it to a null
    // RecyclerView.
    touchHelperHolder.reset(DetachTouchHelper)
    // Cleared so that taps no longer reach onItemSelected once the view is detached.
    adapter.setOnItemSelectedListener(null)
  }

  /**
   * Open the library when clicking on the plus
   */
  protected fun openLibrary() {
    // The intent picker is only used when the in-app library panel cannot be opened.
    if (!tryOpenLibrary()) {
      // The view's context must implement ImgLyContext, otherwise this cast throws
      // ClassCastException.
      val activity = (context as ImgLyContext).activity
      val intent = Intent(uiConfig.videoPickerIntentAction)
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
      try {
        // The result callback is handled by handlePickResult, which turns one or many picked URIs
        // into video parts.
        activity.launchForResult(intent) { resultCode, requestIntent ->
          handlePickResult(this, resultCode, requestIntent)
        }
      } catch (e: ActivityNotFoundException) {
        // When no app handles the picker action, the user gets a long toast instead of a crash.
        Toast.makeText(AppContextHolder.context(), StringResources.pesdk_video_library_not_found_message,
          Toast.LENGTH_LONG).show()
      }

    }
  }

  /**
   * Try to open the library
   *
   * @return returns true if the library for video was successfully loaded
   */
  fun tryOpenLibrary(): Boolean {
    return try {
      // Calls the static openIfEnabled(StateHandler) by reflection with a null receiver. Each of
      // the caught lookup or invocation failures, including the class being absent at runtime,
      // yields false, and openLibrary then falls back to the intent.
      VideoLibraryToolPanel::class.java
        .getDeclaredMethod("openIfEnabled", StateHandler::class.java)
        .invoke(null, (context as ImgLyContext).stateHandler) as Boolean
    } catch (e: NoClassDefFoundError) {
      false
    } catch (e: ClassNotFoundException) {
      false
    } catch (e: NoSuchMethodException) {
      false
    } catch (e: IllegalAccessException) {
      false
    } catch (e: InvocationTargetException) {
      false
    }
  }

  override fun onDragEvent(event: DragEvent): Boolean {
    return super.onDragEvent(event)
  }

  /**
   * Handles the reordering of the videos by drag and drop.
   */
  @Keep
  inner class TouchCallback : ItemTouchHelper.SimpleCallback(
    ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT or ItemTouchHelper.START or ItemTouchHelper.END, 0) {

    /**
     * The view holder of where the move has ended
     */
    private var latestTarget: RecyclerView.ViewHolder? = null

    /**
     * Swiping is disabled
     *
     * @param viewHolder viewHolder to be swiped
     * @param direction  irrelevant
     */
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
      // Do nothing
    }

    /**
     * Start the drag by resetting the latest target
     */
    fun startDrag(viewHolder: RecyclerView.ViewHolder) {
      latestTarget = null
    }

    /**
     * Put the changes to the state
     */
    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
      super.clearView(recyclerView, viewHolder)

      // No move was accepted by onMove during this drag, so there is nothing to write to the
      // composition.
      val latestTarget = latestTarget ?: return
      // Read once the drag has ended. Only positions up to itemCount - 2 count as video tiles; the
      // last position is excluded.
      val from = viewHolder.adapterPosition

      // Ignore moves to the add button
      if (from <= adapter.itemCount - 2) {

        // Both holders must be video holders; if either resolves to a different holder type,
        // nothing is written.
        val master: VideoItemViewHolder? = decorateViewHolder(viewHolder) as? VideoItemViewHolder
        val target: VideoItemViewHolder? = decorateViewHolder(latestTarget) as? VideoItemViewHolder

        if (master != null && target != null) {

          // The change is made inside withEditor: insertPart places the dragged part at from, and
          // the whole list is then rebound.
          videoCompositionSettings.withEditor {

            it.getParts()
            val item = master.data?.video

            if (item != null) {
              videoCompositionSettings.insertPart(item, from)
              adapter.notifyDataSetChanged()
            }

            Unit
          }
        }
      }

      // Cleared so that the next drag does not start with a stale target.
      this.latestTarget = null
    }

    /**
     * Disable dragging of the add item
     *
     * @param recyclerView the view
     * @param viewHolder   The viewHolder that will be dragged
     * @return The drag directions or zero, if dragging the add item
     */
    override fun getDragDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
      // With 4 items, positions 0 to 2 may be dragged, while position 3, the last tile, gets 0, so
      // ItemTouchHelper never starts a drag on it.
      return if (viewHolder.adapterPosition <= adapter.itemCount - 2) {
        super.getDragDirs(recyclerView, viewHolder)
      } else {
        0
      }
    }

    /**
     * Slows down the scrolling when dragging out of bounds
     */
    override fun interpolateOutOfBoundsScroll(recyclerView: RecyclerView, viewSize: Int, viewSizeOutOfBounds: Int, totalSize: Int, msSinceStartScroll: Long): Int {
      // Ignores the view size and elapsed time: 250 px out of bounds scrolls 25 px per step, and
      // anything under 10 px scrolls nothing because of integer division.
      return viewSizeOutOfBounds / 10
    }

    /**
     * Reorder the elements
     */
    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
      // Positions are taken before moving. For example, with 4 items, dragging position 0 onto 2
      // is allowed, but dragging it onto 3 is refused.
      val from = viewHolder.adapterPosition
      val to = target.adapterPosition

      // Ignore moves beyond the last element - 1
      if (from > adapter.itemCount - 2 || to > adapter.itemCount - 2) {
        // Refusing the move also cancels any pending long press on this list view.
        cancelLongPress()
        return false
      }

      val master: VideoItemViewHolder? = decorateViewHolder(viewHolder) as? VideoItemViewHolder
      val targetViewHolder: VideoItemViewHolder? = decorateViewHolder(target) as? VideoItemViewHolder

      if (master != null && targetViewHolder != null) {
        // Remembered so that clearView knows a move was accepted; only the most recent target is
        // kept.
        latestTarget = target
        // The adapter is reordered live during the drag, while the composition settings are
        // written only in clearView.
        adapter.moveItem(from, to)
        return true
      }

      cancelLongPress()
      return false
    }
  }

  /**
   * An item in the recyclerview which has no data and is used as a call to action
   * to add a new video
   */
  @Keep
  class VideoAddItem : AbstractItem("Video1") {
    override fun isSelectable(): Boolean {
      return false
    }

    override fun getLayout(): Int {
      return LayoutIds.VIDEO_ADD
    }

    override fun equals(other: Any?): Boolean {
      // Any two VideoAddItem instances are equal, and null is never equal because null?.let gives
      // null. The constant hashCode stays consistent with this equality.
      return VideoAddItem::class == other?.let { it::class }
    }

    override fun hashCode(): Int {
      return 0
    }

    override fun getViewHolderClass(): Class<VideoItemViewHolder> {
      return VideoItemViewHolder::class.java
    }

    companion object {

      @JvmField
      val CREATOR: Parcelable.Creator<VideoAddItem> = object : Parcelable.Creator<VideoAddItem> {
        // The add item carries no data, so restoring it from a parcel just creates a new one.
        override fun createFromParcel(source: Parcel) = VideoAddItem()
        override fun newArray(size: Int): Array<VideoAddItem?> = arrayOfNulls(size)
      }
    }

  }

  /**
   * Item which is derived from a video and can be dragged and dropped
   */
  @Keep
  class VideoItem(val video: CompositionPart) : AbstractItem(
    null, ImageSource.create(video.videoSource)
  ) {
    override fun isSelectable(): Boolean {
      return true
    }

    override fun getLayout(): Int {
      return LayoutIds.VIDEO_ITEM
    }

    /**
     * Uses identity equality, so two items wrapping the same part are still distinct.
     */
    override fun equals(other: Any?): Boolean {
      return this === other
    }

    override fun hashCode(): Int {
      return super.hashCode()
    }

    /**
     * Falls back to "unknown" when name is null.
     */
    override fun toString(): String {
      return name ?: "unknown"
    }

    override fun getViewHolderClass(): Class<VideoItemViewHolder> {
      return VideoItemViewHolder::class.java
    }

    companion object {

      @JvmField
      val CREATOR: Parcelable.Creator<VideoItem> = object : Parcelable.Creator<VideoItem> {
        // Restoring a VideoItem from a parcel throws NotImplementedError.
        override fun createFromParcel(source: Parcel): VideoItem = throw NotImplementedError()
        override fun newArray(size: Int): Array<VideoItem?> = arrayOfNulls(size)
      }
    }
  }

  /**
   * ViewHolder for a Video item containing the
   * [VideoItem] data
   */
  @Keep
  class VideoItemViewHolder(view: View) : DefaultViewHolder(view) {
    /**
     * Null when the holder is bound to the add tile, which uses this same holder class.
     */
    var data: VideoItem? = null

    override fun bindData(data: AbstractItem) {
      super.bindData(data)
      this.data = data as? VideoItem
    }

  }

  companion object {

    /**
     * Parses the returned data from the library
     */
    private fun handlePickResult(videoComposerView: VideoComposerView, resultCode: Int, requestIntent: Intent?) {

      // There is nothing to parse without an intent, and any result code other than RESULT_OK is
      // ignored as well.
      if (requestIntent == null) {
        return
      }

      if (resultCode == Activity.RESULT_OK) {
        val supportedMedia = ArrayList<VideoPart>()

        // Multi-selection arrives as clip data. Each entry is resolved and kept only if it is
        // detected as video, and other entries are dropped without a message. For example, two
        // videos and one image add two parts.
        val clipData = requestIntent.clipData
        if (clipData != null) {
          for (i in 0 until clipData.itemCount) {

            val uriItem = clipData.getItemAt(i)
            var uri: Uri? = uriItem.uri
            uri = if (uri == null) null else MediaUtils.resolveUri(videoComposerView.stateHandler, uri)
            if (uri != null && MediaType.detect(uri) == MediaType.VIDEO) {
              supportedMedia.add(VideoPart(uri))
            }
          }
        } else {
          // Single selection arrives as the intent's data; a null, unresolvable or non-video URI
          // here shows the unsupported-media toast.
          var uri: Uri? = requestIntent.data
          uri = if (uri == null) null else MediaUtils.resolveUri(videoComposerView.stateHandler, uri)

          if (uri != null && MediaType.detect(uri) == MediaType.VIDEO) {
            supportedMedia.add(VideoPart(uri))
          } else {
            Toast.makeText(AppContextHolder.context(), StringResources.pesdk_video_error_unsupported_media_message,
              Toast.LENGTH_LONG).show()
          }
        }

        // The parts are added to the settings in pick order, and the list is rebound, on the main
        // thread.
        ThreadUtils.runOnMainThread {
          for (item in supportedMedia) {
            videoComposerView.videoCompositionSettings.addVideo(item)
          }
          videoComposerView.adapter.notifyDataSetChanged()
          videoComposerView.adapter.notifyDataSetChanged()
        }
      }
    }

    /**
     * Populates the list adapter and attaches the touch helper
     */
    private fun setupList(videoComposerView: VideoComposerView, isLibraryEnabled: Boolean) {

      // Without the library there is no add-tile factory, and the extra-item count passed to
      // MappedItemList is 0 instead of 1.
      val addItemFactory: ((Int) -> VideoAddItem)? = if (isLibraryEnabled) AddItemFactory else null

      // MappedItemList receives the composition's parts, the add-item factory and its count, and
      // VideoItemFactory, which turns a part into a VideoItem.
      val listAdapter = MappedItemList(videoComposerView.videoCompositionSettings.getParts(), addItemFactory,
        if (isLibraryEnabled) 1 else 0, VideoItemFactory)

      videoComposerView.setListAdapter(listAdapter)

      // Reading value creates the helper and attaches it, and the explicit call then attaches it
      // to the same list again.
      videoComposerView.touchHelperHolder.value.attachToRecyclerView(videoComposerView)
      videoComposerView.itemAnimator = DefaultItemAnimator()
    }

    /**
     * Handle the click event
     */
    private fun onItemSelected(videoComposerView: VideoComposerView, dsi: DataSourceInterface) {
      // Item types other than these two are ignored.
      when (dsi) {
        is VideoAddItem -> { videoComposerView.openLibrary() }
        is VideoItem -> {
          // The video is set on VideoState before the trim tool is pushed by its id.
          videoComposerView.videoState.video = dsi.video
          videoComposerView.menuState.pushToolById("imgly_tool_composition_trim")
        }
      }
    }

  }
}
