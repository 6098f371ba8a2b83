/*
 * Shows a panel where the user picks a category of video clips, then picks a clip from it or from
 * an external picker, and appends the chosen video to the composition. When attached, the panel
 * fills the category list from the configured clip lists and listens to that list for changes. It
 * also restores the category index kept in the library UI state, and a category click loads that
 * category's clips into the second list. Clip and picker choices both end on the main thread,
 * where each video is added to the composition settings and the tool is left through the menu
 * state. The views must be looked up in preAttach before onAttached uses them.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Toast
import androidx.annotation.Keep
import androidx.recyclerview.widget.RecyclerView
import app.license.AppContextHolder
import app.license.Feature
import media.MediaType
import app.license.StringResources
import ly.img.android.pesdk.backend.model.VideoPart
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.activity.ImgLyContext
import ly.img.android.pesdk.ui.adapter.DataSourceInterface
import ly.img.android.pesdk.ui.adapter.ItemListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigComposition
import ly.img.android.pesdk.ui.model.state.UiConfigVideoLibrary
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.model.state.UiStateVideoLibrary
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem
import ly.img.android.pesdk.ui.panels.item.VideoClipAddItem
import ly.img.android.pesdk.ui.panels.item.VideoClipCategoryItem
import ly.img.android.pesdk.ui.panels.item.VideoClipItem
import ly.img.android.pesdk.ui.widgets.DraggableExpandView
import ly.img.android.pesdk.utils.AnimatorEndListener
import ly.img.android.pesdk.utils.DataSourceArrayList
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.createVideoSource
import ly.img.android.pesdk.utils.resolveUri
import uiresources.ResourceIds
import videolibrary.LayoutResources
import videolibrary.ViewIds

/**
 * Serves as the click listener for both adapters and as the data source listener for the clip
 * lists, so a single handleItemClick dispatches category, clip and add items.
 */
open class VideoLibraryToolPanel @Keep constructor(stateHandler: StateHandler) :
    AbstractToolPanel(stateHandler),
    ItemListAdapter.ItemClickListener,
    DataSourceArrayList.DataSourceListener {

    /**
     * Each state object is fetched from the stateHandler once, when the panel is constructed.
     */
    private val uiConfigVideoLibrary: UiConfigVideoLibrary = stateHandler[UiConfigVideoLibrary::class]
    private val uiConfigComposition: UiConfigComposition = stateHandler[UiConfigComposition::class]
    private val uiStateMenu: UiStateMenu = stateHandler[UiStateMenu::class]
    private val videoCompositionSettings: VideoCompositionSettings = stateHandler[VideoCompositionSettings::class]
    private val uiStateVideoLibrary: UiStateVideoLibrary = stateHandler[UiStateVideoLibrary::class]

    /**
     * Nullable because findViewById returns null when the layout has no expand view; the show
     * animator then animates the grid, and category clicks skip expanding.
     */
    private var draggableView: DraggableExpandView? = null

    /**
     * Set in preAttach; reading them before that throws UninitializedPropertyAccessException.
     */
    private lateinit var videoListView: RecyclerView
    private lateinit var categoryListView: RecyclerView

    /**
     * Created in onAttached, so the change callbacks, which read categoryListAdapter, depend on
     * attach having run first.
     */
    private lateinit var categoryListAdapter: ItemListAdapter
    private lateinit var videoListAdapter: ItemListAdapter

    final override fun feature() = Feature.VIDEO_LIBRARY

    override fun getLayoutResource(): Int = Companion.layoutResource

    override fun isCancelable(): Boolean = false

    override fun getHistorySettings(): Array<Class<*>> = emptyArray()

    override fun preAttach(context: Context?, view: View) {
        super.preAttach(context, view)

        draggableView = view.findViewById(ViewIds.expandView)
        videoListView = view.findViewById(ViewIds.grid)
        categoryListView = view.findViewById(ResourceIds.optionList)
    }

    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)

        val videoClipLists = uiConfigVideoLibrary.videoClipLists
        // Registering here means later range and item changes to the clip lists re-apply the
        // stored category selection.
        videoClipLists.addDataSourceListener(this)
        categoryListAdapter = ItemListAdapter()
        categoryListAdapter.setData(videoClipLists)
        categoryListAdapter.setOnItemClickListener(this)
        categoryListView.adapter = categoryListAdapter

        videoListAdapter = ItemListAdapter()
        videoListAdapter.setOnItemClickListener(this)
        videoListView.adapter = videoListAdapter

        // Uses the stored index when it is in range, otherwise the first category item. For
        // example, index 5 in a list of 3 falls back to the first VideoClipCategoryItem, and an
        // empty list selects nothing.
        var selectedItem = categoryListAdapter.data.getOrNull(uiStateVideoLibrary.selectedCategoryIndex)
            ?: categoryListAdapter.data.firstOrNull { it is VideoClipCategoryItem }

        selectedItem?.let {
            categoryListAdapter.setSelection(it)
            categoryListAdapter.scrollToItem(it)
        }
    }

    /**
     * Whole-list changes, additions and removals are ignored; only range and single-item changes
     * restore the selection.
     */
    override fun onDataSetChanged(data: List<*>) {}

    override fun onItemReplaced(data: List<*>, index: Int) {}

    /**
     * Both adapters deliver their clicks here; the cast expects every item to be an
     * AbstractIdItem, and handleItemClick picks the branch by the item's type.
     */
    override fun onItemClick(dsi: DataSourceInterface) {
        handleItemClick(dsi as AbstractIdItem)
    }

    override fun onItemRemoved(data: List<*>, index: Int) {

    }

    /**
     * Re-selects the stored category when it falls in the half-open range fromIndex until toIndex.
     * With fromIndex 2 and toIndex 5, indexes 2 to 4 match and 5 does not. The check runs 100 ms
     * later on the view's queue, so it reads the index current at that time.
     */
    override fun onItemRangeChanged(data: List<*>, fromIndex: Int, toIndex: Int) {
        videoListView.postDelayed({
            if (fromIndex <= uiStateVideoLibrary.selectedCategoryIndex
                && uiStateVideoLibrary.selectedCategoryIndex < toIndex
            ) {
                categoryListAdapter.setSelection(categoryListAdapter.getEntityAt(uiStateVideoLibrary.selectedCategoryIndex))
                categoryListAdapter.scrollToItem(categoryListAdapter.getEntityAt(uiStateVideoLibrary.selectedCategoryIndex))
            }
        }, 100)
    }

    override fun onItemRangeAdded(data: List<*>, index: Int, toIndex: Int) {}

    override fun onItemRangeRemoved(data: List<*>, index: Int, toIndex: Int) {}

    /**
     * Single-item form of the range case: only a change at the stored category index re-selects it
     * and scrolls to it, again after 100 ms.
     */
    override fun onItemChanged(data: List<*>, index: Int) {
        videoListView.postDelayed({
            if (uiStateVideoLibrary.selectedCategoryIndex == index) {
                categoryListAdapter.setSelection(categoryListAdapter.getEntityAt(index))
                categoryListAdapter.scrollToItem(categoryListAdapter.getEntityAt(index))
            }
        }, 100)
    }

    override fun onItemAdded(data: List<*>, index: Int) {}

    override fun onDetached() {}

    /**
     * Fades in the category list and slides it up from its own height. The grid, or the expand
     * view when present, fades in and slides up from half its height. All four run together over
     * 300 ms.
     */
    override fun createShowAnimator(panelView: View): Animator {
        val animatorSet = AnimatorSet()
        val target: View = draggableView ?: videoListView

        animatorSet.playTogether(
            ObjectAnimator
                .ofFloat(categoryListView, "alpha", 0f, 1f),
            ObjectAnimator
                .ofFloat(categoryListView, "translationY", categoryListView.getHeight().toFloat(), 0.0f),
            ObjectAnimator
                .ofFloat(target, "alpha", 0f, 1f),
            ObjectAnimator
                .ofFloat(
                    target,
                    "translationY",
                    target.getHeight().toFloat() / 2, 0.0f
                )
        )
        animatorSet.addListener(AnimatorEndListener(categoryListView, target))
        animatorSet.duration = 300

        return animatorSet
    }

    /**
     * Fades the whole panel out while moving it down by the grid's height, over 300 ms.
     */
    override fun createExitAnimator(panelView: View): Animator {
        val animatorSet = AnimatorSet()

        animatorSet.playTogether(
            ObjectAnimator
                .ofFloat(panelView, "alpha", 1f, 0f),
            ObjectAnimator
                .ofFloat(panelView, "translationY", 0.0f, videoListView.getHeight().toFloat())
        )
        animatorSet.addListener(AnimatorEndListener(panelView))
        animatorSet.duration = 300

        return animatorSet
    }

    /**
     * Launches the picker action from the composition config. The callback gathers the video Uris
     * that came back and adds them on the main thread.
     */
    protected fun openVideoPicker() {
        val context = toolView.context
        val activity = (context as ImgLyContext).activity
        val intent = Intent(uiConfigComposition.videoPickerIntentAction).apply {
            // Lets the picker grant read access to the Uris it returns.
            addFlags(
                Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
        }
        try {
            // The cast above throws ClassCastException if the view's context is not an
            // ImgLyContext, since launchForResult comes from its activity.
            activity.launchForResult(intent) { resultCode: Int, intent: Intent? ->
                if (intent == null) {
                    return@launchForResult
                }
                if (resultCode == Activity.RESULT_OK) {
                    val videoParts = ArrayList<VideoPart>()

                    // With clipData, every item is checked. Items with no Uri or a non-video type
                    // are skipped without a toast, unlike the single-Uri case below.
                    if (intent.clipData != null) {
                        val count = intent.clipData!!.itemCount
                        for (i in 0 until count) {
                            val videoItem = intent.clipData!!.getItemAt(i)
                            val videoUri = videoItem.uri?.let { resolveUri(stateHandler, it) }
                            if (videoUri != null && MediaType.fromUri(videoUri) == MediaType.VIDEO) {
                                videoParts.add(VideoPart(videoUri))
                            }
                        }
                    } else {
                        val videoUri = intent.data?.let { resolveUri(stateHandler, it) }
                        if (videoUri != null && MediaType.fromUri(videoUri) == MediaType.VIDEO) {
                            videoParts.add(VideoPart(videoUri))
                        } else {
                            Toast.makeText(AppContextHolder.getAppContext(), StringResources.errorNotAVideo, Toast.LENGTH_LONG)
                                .show()
                        }
                    }

                    // This runs even when videoParts is empty, so the tool is also left after a
                    // pick that yielded no video.
                    ThreadUtils.runOnMainThread {
                        for (videoPart in videoParts) {
                            videoCompositionSettings.addVideo(videoPart)
                        }
                        updateMenu()
                    }
                }
            }
        } catch (ex: ActivityNotFoundException) {
            Toast.makeText(AppContextHolder.getAppContext(), StringResources.errorNoVideoPicker, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Leaves the tool through the menu state; called after every addition from a clip or from the
     * picker.
     */
    fun updateMenu() {
        uiStateMenu.leaveTool(false)
    }

    open fun handleItemClick(item: AbstractIdItem) {
        when (item) {
            is VideoClipCategoryItem -> {
                // Storing the index lets onAttached and the change callbacks restore this category
                // later.
                val categoryIndex = categoryListAdapter.indexOf(item)
                uiStateVideoLibrary.selectedCategoryIndex = categoryIndex
                // Resets the scroll before swapping in the new clips so the grid does not keep the
                // previous category's offset.
                videoListView.scrollToPosition(0)
                videoListAdapter.setData(item.videoClips)
                // Expanding is posted so it runs after the current main-thread work, once the grid
                // has its new data.
                draggableView?.post {
                    draggableView?.expand()
                }
            }
            is VideoClipItem -> {
                // The clip source is built on a background thread, so the main thread does not
                // wait while it loads. The clip is added and the panel left on the main thread,
                // as the picker's result is (leaving the tool runs the panel's animators).
                object : ThreadUtils.BackgroundTask("LoadVideoClip${System.identityHashCode(null)}") {
                    override fun run() {
                        val videoUri = createVideoSource(stateHandler, item.videoUri)
                        ThreadUtils.runOnMainThread {
                            videoCompositionSettings.addVideo(VideoPart(videoUri))

                            updateMenu()
                        }
                    }
                }.start()
            }
            is VideoClipAddItem -> {
                openVideoPicker()
            }
        }
    }

    companion object {
        private val layoutResource = LayoutResources.panelLayout

        /**
         * Opens the video library tool if the feature is enabled and at least one clip list is configured.
         */
        @JvmStatic
        @Keep
        fun openIfEnabled(stateHandler: StateHandler): Boolean {
            // Returns false without pushing anything if the feature is off or there are no clip
            // lists. Otherwise it pushes the tool by its id and returns true, so the caller learns
            // whether the tool opened.
            if (stateHandler.hasFeature(Feature.VIDEO_LIBRARY)) {
                val videoClipLists = stateHandler[UiConfigVideoLibrary::class].videoClipLists
                if (videoClipLists.size > 0) {
                    stateHandler[UiStateMenu::class].pushToolById("imgly_tool_video_library")
                    return true
                }
            }
            return false
        }
    }
}
