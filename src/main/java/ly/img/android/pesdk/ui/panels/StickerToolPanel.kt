/*
 * onAttached fills the category list from the config and wires one sticker list adapter that lives
 * as long as the panel. onItemClick routes by item type: a sticker resolves its ImageStickerAsset
 * by id, a custom category swaps in a StickerFragment, and a plain category loads its stickers.
 * Each opener first closes any open fragment, so a category list and a custom page do not stay
 * open together. addSticker uses the previous menu entry and CanvasSettings to decide how the
 * asset lands in LayerListSettings, the state whose history this panel tracks. onDetached drops
 * the view references, and onDetach removes the fragment.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import androidx.annotation.Keep
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.CanvasSettings
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.R
import ly.img.android.pesdk.ui.adapter.DataSourceInterface
import ly.img.android.pesdk.ui.adapter.ItemListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigSticker
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.CustomStickerCategoryItem
import ly.img.android.pesdk.ui.panels.item.ImageStickerItem
import ly.img.android.pesdk.ui.panels.item.StickerCategoryItem
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.utils.AnimatorEndListener
import sticker.StickerFragment
import sticker.StickerListener

/**
 * The sticker library ("imgly_tool_sticker_selection"): the categories of [UiConfigSticker.stickerLists];
 * a category shows its stickers, a custom category shows its own sticker page. A picked sticker
 * is added as a new [ImageStickerLayerSettings], selected (which opens its options) when the canvas
 * auto-selects sprites; opened above a selected sticker's options, the pick replaces that sticker's asset.
 */
open class StickerToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler), ItemListAdapter.ItemClickListener {
    private val uiConfigSticker: UiConfigSticker = stateHandler[UiConfigSticker::class]
    private val layerListSettings: LayerListSettings = stateHandler[LayerListSettings::class]
    private val assetConfig: AssetConfig = stateHandler[AssetConfig::class]
    private val menuState: UiStateMenu = stateHandler[UiStateMenu::class]
    private val canvasSettings: CanvasSettings = stateHandler[CanvasSettings::class]

    private var categoryListView: HorizontalListView? = null
    private var stickerListView: HorizontalListView? = null
    private var fragmentContainer: View? = null
    /**
     * Created with the panel and reused across attaches; openCategory swaps its data.
     */
    private val stickerAdapter = ItemListAdapter()
    private var stickerFragment: StickerFragment? = null

    override fun getLayoutResource(): Int = R.layout.imgly_panel_tool_sticker

    override fun getHistorySettings(): Array<Class<*>> = arrayOf(LayerListSettings::class.java)

    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)
        fragmentContainer = panelView.findViewById(R.id.stickerFragmentContainer)
        stickerListView = panelView.findViewById<HorizontalListView>(R.id.stickerList).also {
            stickerAdapter.setOnItemClickListener(this)
            it.setAdapter(stickerAdapter)
        }
        categoryListView = panelView.findViewById<HorizontalListView>(R.id.optionList).also {
            val categoryAdapter = ItemListAdapter()
            categoryAdapter.setData(uiConfigSticker.stickerLists)
            categoryAdapter.setOnItemClickListener(this)
            it.setAdapter(categoryAdapter)
        }
    }

    override fun onItemClick(item: DataSourceInterface) {
        // The first matching branch wins, so the branch order decides items that match more than
        // one type; other items are ignored.
        when (item) {
            is ImageStickerItem -> addSticker(assetConfig.getAsset(ImageStickerAsset::class.java, item.id))
            is CustomStickerCategoryItem -> openStickerFragment(item)
            is StickerCategoryItem -> openCategory(item)
        }
    }

    /** Shows the stickers of the category. */
    protected open fun openCategory(category: StickerCategoryItem) {
        closeStickerFragment()
        // Replaces the adapter's data, so the previous category's stickers drop out.
        stickerAdapter.setData(category.list)
        stickerListView?.visibility = View.VISIBLE
    }

    /**
     * Shows the sticker page of a custom category; the sticker it reports is added. The page is
     * set up as soon as it is attached, before its view is made.
     */
    protected open fun openStickerFragment(category: CustomStickerCategoryItem) {
        closeStickerFragment()
        // Without a container in the layout the method stops after closing the old page, and the
        // sticker list keeps its visibility.
        val container = fragmentContainer ?: return
        stickerListView?.visibility = View.GONE
        container.visibility = View.VISIBLE

        // The panel class needs a no-argument constructor, and an instance that is not a
        // StickerFragment makes the cast throw ClassCastException.
        val fragment = category.panelClass.getDeclaredConstructor().newInstance() as StickerFragment
        fragment.listener = object : StickerListener {
            override fun onSourceChanged(stickerSource: ImageSource) {
                // The reported source becomes a new asset, registered in AssetConfig and then
                // passed to addSticker like a picked sticker.
                addSticker(ImageStickerAsset.createFromSource(stickerSource).also { assetConfig.addAssets(it) })
            }
        }
        val fragmentManager = supportFragmentManager
        // Added before commitNow so it catches this fragment's attach; it ignores other fragments
        // and unregisters itself on the match, so onSetup runs once per opened page, and false
        // keeps it from hearing child fragments.
        fragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentAttached(fm: FragmentManager, f: Fragment, context: Context) {
                if (f === fragment) {
                    fm.unregisterFragmentLifecycleCallbacks(this)
                    fragment.onSetup()
                }
            }
        }, false)
        // commitNow runs the transaction synchronously, so the attach callback has fired before
        // stickerFragment is stored.
        fragmentManager.beginTransaction().replace(container.id, fragment).commitNow()
        stickerFragment = fragment
    }

    private fun closeStickerFragment() {
        stickerFragment?.let {
            // commitNowAllowingStateLoss lets the removal go through even after the host has saved
            // its state, as during detach.
            it.parentFragmentManager.beginTransaction().remove(it).commitNowAllowingStateLoss()
        }
        stickerFragment = null
        fragmentContainer?.visibility = View.GONE
    }

    /**
     * Opened above a selected sticker's options, gives that sticker the asset and goes back to them;
     * else adds the sticker as a new layer, as the text panels add theirs.
     */
    open fun addSticker(asset: ImageStickerAsset) {
        val sticker = (menuState.getPreviousEntry(this)?.toolPanel as? StickerOptionToolPanel)?.stickerSettings
        if (sticker != null) {
            sticker.updateStickerSource(asset)
            // leaveTool(false) closes this panel after the existing sticker gets the new asset.
            menuState.leaveTool(false)
        } else if (canvasSettings.autoSelectSprites) {
            layerListSettings.addAndSelectLayer(ImageStickerLayerSettings(asset))
        } else {
            layerListSettings.addLayer(ImageStickerLayerSettings(asset))
            // saveEndState is called on this path alone, where the new layer is added without
            // being selected.
            saveEndState()
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Removes any open sticker page once the base detach has run.
        closeStickerFragment()
    }

    override fun onDetached() {
        // Only the views are dropped; the adapter and settings stay for the next attach.
        categoryListView = null
        stickerListView = null
        fragmentContainer = null
    }

    override fun createShowAnimator(panelView: View): Animator = AnimatorSet().apply {
        // Slides by the category list's height rather than the panel's; this is 0 before layout or
        // after onDetached cleared the list.
        val height = categoryListView?.height?.toFloat() ?: 0f
        playTogether(
            ObjectAnimator.ofFloat(panelView, "alpha", 0f, 1f),
            ObjectAnimator.ofFloat(panelView, "translationY", height, 0f)
        )
        addListener(AnimatorEndListener(panelView))
        duration = ANIMATION_DURATION.toLong()
    }

    override fun createExitAnimator(panelView: View): Animator = AnimatorSet().apply {
        // Exit mirrors the show animation, using the same category list height, or 0 when the list
        // is gone.
        val height = categoryListView?.height?.toFloat() ?: 0f
        playTogether(
            ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f),
            ObjectAnimator.ofFloat(panelView, "translationY", 0f, height)
        )
        addListener(AnimatorEndListener(panelView))
        duration = ANIMATION_DURATION.toLong()
    }
}
