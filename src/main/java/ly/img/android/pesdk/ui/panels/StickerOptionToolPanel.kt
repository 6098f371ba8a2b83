/*
 * Lets the user edit the image sticker layer that is currently selected, through two item lists
 * and an adjustment slider. refresh() looks up the selected layer and stores it in
 * stickerSettings. It then filters the configured option list by the sticker's asset and resets
 * the active slider adjustment. Item clicks from both lists go to onOptionSelected, which
 * dispatches on the numeric item id. Each id either runs a layer action and saves history, opens
 * another tool, or picks an adjustment whose slider values are written back through the setters.
 * The event methods near the end repaint single items from the shared state; all of them return
 * early until onAttached has created the lists.
 */
package ly.img.android.pesdk.ui.panels

import adjustment.StickerAdjustment
import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import androidx.annotation.Keep
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset.StickerOptionMode
import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.DataSourceInterface
import ly.img.android.pesdk.ui.adapter.ItemListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigSticker
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.ActivatableOption
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.StickerColorOption
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.ui.utils.FilteredDataSourceList
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.ui.widgets.SeekSlider
import ly.img.android.pesdk.utils.AnimatorEndListener
import stickerresources.LayoutIds
import stickerresources.ViewIds
import segmentation.StickerTriState
import uiresources.ResourceIds

open class StickerOptionToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler), ItemListAdapter.ItemClickListener, SeekSlider.OnSeekBarChangeListener {
    private val layerListSettings =
        getStateHandler().getSettingsModel(LayerListSettings::class.java)
    private val uiConfigSticker =
        getStateHandler().getStateModel(UiConfigSticker::class.java)
    private lateinit var optionsListView: HorizontalListView
    internal lateinit var listAdapter: ItemListAdapter
    private lateinit var quickListAdapter: ItemListAdapter

    private lateinit var optionList: FilteredDataSourceList<OptionItem>
    private lateinit var quickOptionList: ArrayList<OptionItem>

    private lateinit var seekBar: SeekSlider
    private lateinit var quickOptionListView: HorizontalListView
    /**
     * Null while no image sticker layer is selected, and again after onDetached; every setter and
     * action below does nothing to the layer in that case.
     */
    internal var stickerSettings: ImageStickerLayerSettings? = null
    private var currentAnimator: AnimatorSet? = null

    open val stickerAsset: ImageStickerAsset?
        get() = stickerSettings?.currentStickerAsset

    /**
     * Choosing the adjustment that is already active switches it off and clears the list
     * selection, so tapping contrast twice hides the slider. Every assignment, including NONE to
     * NONE, restarts the slider animation. The setter uses listAdapter, so it may only be assigned
     * after onAttached.
     */
    private var currentAdjustment = StickerAdjustment.NONE
        set(newAdjustment) {
            if (field === newAdjustment) {
                field = StickerAdjustment.NONE
                listAdapter.setSelection(null)
            } else {
                field = newAdjustment
            }
            animateAdjustmentSlider()
        }

    /**
     * True only while the selected sticker offers background removal; refresh() sets it, and
     * updateBackgroundRemovalState flips it before refiltering optionList.
     */
    private var removeBackgroundFlag = false

    /** Whether the background removal option shows for the selected sticker. */
    internal val isStickerOptionVisible: Boolean get() = removeBackgroundFlag

    /**
     * Both colour getters fall back to white when no sticker is selected.
     */
    open fun getInkColor(): Int = stickerSettings?.inkColor ?: Color.WHITE
    open fun getTintColor(): Int = stickerSettings?.tintColor ?: Color.WHITE
    override fun getHistorySettings(): Array<Class<*>> = arrayOf(LayerListSettings::class.java)
    override fun getLayoutResource(): Int = layoutId

    /**
     * Looked up from the state handler on every access instead of being cached.
     */
    protected open val menuState: UiStateMenu get() = stateHandler.getStateModel(UiStateMenu::class.java)

    open fun updateQuickOptionVisibility(menuState: UiStateMenu) {
        if (!::quickOptionListView.isInitialized) {
            return
        }

        // The quick list stays visible only while this panel is the menu's current panel, so it is
        // hidden whenever another tool is pushed on top.
        quickOptionListView.visibility = if (menuState.currentPanel === this) VISIBLE else INVISIBLE
    }


    /**
     * Wires the views and adapters, then calls refresh(). The adapters must exist first, because
     * refresh() reaches setupOptions and the currentAdjustment setter, and both use them.
     */
    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)
        seekBar = panelView.findViewById(ViewIds.seekBar)
        optionsListView = panelView.findViewById(ResourceIds.optionList)
        optionsListView.setAnimated(false)

        quickOptionListView = panelView.findViewById(ViewIds.quickOptionList)
        seekBar.setOnSeekBarChangeListener(this)
        // Starting range only; animateAdjustmentSlider later animates min and max to the range of
        // the chosen adjustment.
        seekBar.setRange(-1f, 1f)
        // The slider starts hidden: fully transparent and pushed down by its own height, with the
        // quick list pushed down by the same amount.
        seekBar.alpha = 0f
        seekBar.value = 0f
        seekBar.translationY = seekBar.height.toFloat()
        quickOptionListView.translationY = seekBar.height.toFloat()

        listAdapter = ItemListAdapter()
        optionList = createOptionList()
        listAdapter.setOnItemClickListener(this)
        listAdapter.setData(optionList)
        optionsListView.setAdapter(listAdapter)

        quickListAdapter = ItemListAdapter()
        quickOptionList = createQuickOptionList()
        quickListAdapter.setData(quickOptionList)
        quickListAdapter.setOnItemClickListener(this)
        quickOptionListView.setAdapter(quickListAdapter)

        refresh()
    }

    /**
     * Wraps the configured option list so that setupOptions can filter it by item id; subclasses
     * may supply another source.
     */
    protected open fun createOptionList():
            FilteredDataSourceList<OptionItem> {
        val list = FilteredDataSourceList<OptionItem>()
        list.setSourceList(uiConfigSticker.optionList)

        return list
    }

    protected open fun createQuickOptionList(): ArrayList<OptionItem> {
        return uiConfigSticker.quickOptionList
    }

    /**
     * Deactivates the sticker before the base class detaches the panel.
     */
    override fun onBeforeDetach(panelView: View, removeOnly: Boolean): Int {
        stickerSettings?.isActivated = false
        return super.onBeforeDetach(panelView, removeOnly)
    }

    override fun onDetached() {
        stickerSettings = null
    }

    /**
     * Saves a history step only if a sticker is selected.
     */
    open fun toggleRemoveBackground() {
        val sticker = stickerSettings
        if (sticker != null) {
            sticker.toggleRemoveBackground()
            saveLocalState()
        }
    }

    /**
     * Turns the flag on only when support is YES and the flag is off, and off only when support is
     * NO and the flag is on. Any other combination leaves the flag unchanged and skips the
     * refilter. Example: support YES with the flag false gives true plus optionList.refresh();
     * support YES with the flag true does nothing.
     */
    open fun updateBackgroundRemovalState() {
        if (!::optionList.isInitialized) {
            return
        }

        if (stickerSettings?.getBackgroundRemovalSupport() != StickerTriState.YES || removeBackgroundFlag) {
            if (stickerSettings?.getBackgroundRemovalSupport() == StickerTriState.NO && removeBackgroundFlag) {
                removeBackgroundFlag = !removeBackgroundFlag
                optionList.refresh()
            }
        } else {
            removeBackgroundFlag = !removeBackgroundFlag
            optionList.refresh()
        }
    }

    /**
     * Mirrors the sticker's removeBackground value into item 15, the id that onOptionSelected
     * routes to toggleRemoveBackground. It uses false when no sticker is selected and stops at the
     * first match.
     */
    open fun updateRemoveBackgroundOption() {
        if (!::optionList.isInitialized) {
            return
        }
        for (optionItem in optionList) {
            if (optionItem.id == 15) {
                (optionItem as? ActivatableOption)?.activated = stickerSettings?.removeBackground ?: false

                listAdapter.invalidateItem(optionItem)

                break
            }
        }
    }

    /**
     * Both adapters report clicks here, so every item in either list must be an OptionItem or this
     * cast throws.
     */
    override fun onItemClick(dataSourceIdItem: DataSourceInterface) {
        onOptionSelected(dataSourceIdItem as OptionItem)
    }

    /**
     * Most actions reset the adjustment to NONE, which hides the slider. Ids 0, 5, 7, 8, 9 and 16
     * leave it as it is. Ids 10 to 13 pick an adjustment, and picking the active one again
     * switches it off through the setter. An id with no branch is ignored.
     */
    open fun onOptionSelected(entity: OptionItem) {
        when (entity.id) {
            0 -> openStickerSelectionTool()
            1 -> {
                openTintColor()
                currentAdjustment = StickerAdjustment.NONE
            }

            2 -> {
                openInkColor()
                currentAdjustment = StickerAdjustment.NONE
            }

            3 -> {
                setFlipped(false)
                currentAdjustment = StickerAdjustment.NONE
            }

            4 -> {
                setFlipped(true)
                currentAdjustment = StickerAdjustment.NONE
            }

            5 -> rotateSticker()
            6 -> {
                bringStickerToFront()
                currentAdjustment = StickerAdjustment.NONE
            }

            7 -> removeLayer()
            8 -> redoLocalState()
            9 -> undoLocalState()
            10 -> currentAdjustment = StickerAdjustment.CONTRAST
            11 -> currentAdjustment = StickerAdjustment.SATURATION
            12 -> currentAdjustment = StickerAdjustment.BRIGHTNESS
            13 -> currentAdjustment = StickerAdjustment.OPACITY
            14 -> {
                openStickerSelectionMenu()
                currentAdjustment = StickerAdjustment.NONE
            }

            // The adjustment is reset before the toggle, so the slider starts hiding before the
            // history step is saved.
            15 -> {
                currentAdjustment = StickerAdjustment.NONE
                toggleRemoveBackground()
            }

            16 -> openDurationMenu()
        }
    }

    open fun openInkColor() {
        openInkColorMenu()
    }

    open fun openTintColor() {
        openTintColorMenu()
    }

    open fun openStickerSelectionTool() {
        menuState.setToolById("imgly_tool_sticker_selection")
    }

    open fun openStickerSelectionMenu() {
        menuState.pushToolById("imgly_tool_sticker_selection")
    }

    /**
     * Order matters here. The sticker is resolved first, because stickerAsset and the flag read
     * it. Options are rebuilt only when an asset exists; otherwise the previous filter stays.
     * Finally the adjustment is reset, which animates the slider away.
     */
    override fun refresh() {
        stickerSettings = findSelectedStickerLayer()
        removeBackgroundFlag =
            stickerAsset?.let { asset -> asset.isTemporary && stickerSettings?.getBackgroundRemovalSupport() == StickerTriState.YES }
                ?: false

        stickerAsset?.let { asset ->
            setupOptions(asset)
        }

        currentAdjustment = StickerAdjustment.NONE
    }

    /**
     * Returns null when the selected layer is not an image sticker or nothing is selected.
     */
    private fun findSelectedStickerLayer(): ImageStickerLayerSettings? {
        return layerListSettings.selectedLayer as? ImageStickerLayerSettings
    }

    open fun setBrightness(value: Float) {
        stickerSettings?.brightness = value
    }

    open fun setContrast(value: Float) {
        stickerSettings?.contrast = value
    }

    open fun setSaturation(value: Float) {
        stickerSettings?.saturation = value
    }

    open fun setOpacity(value: Float) {
        stickerSettings?.opacity = value
    }

    open fun refreshOptions() {
        // Guards against events that arrive before onAttached has built the lists.
        if (!::optionList.isInitialized) {
            return
        }
        refresh()
        animateAdjustmentSlider()
    }

    /**
     * Only the end of a drag saves history, so one drag forms one undo step rather than one per
     * value change.
     */
    override fun onSeekEnd(bar: SeekSlider, value: Float) = saveLocalState()

    override fun onSeekChanged(bar: SeekSlider, value: Float) {
        when (currentAdjustment) {
            // The positive half of the slider is doubled for contrast: slider 0.5 gives contrast
            // 1.0, while slider -0.5 stays -0.5. animateAdjustmentSlider applies the inverse when
            // it places the slider.
            StickerAdjustment.CONTRAST -> setContrast(if (value > 0) value * 2 else value)
            StickerAdjustment.BRIGHTNESS -> setBrightness(value)
            StickerAdjustment.SATURATION -> setSaturation(value)
            StickerAdjustment.OPACITY -> setOpacity(value)
            else -> Unit
        }
    }


    /*
    Actions
     */
    open fun rotateSticker() {
        // Sets the rotation rather than adding to it, using the negation of the transform's total
        // rotation; a total of 90 gives -90.
        stickerSettings?.rotate = -stateHandler.getSettingsModel(TransformSettings::class.java).totalRotation
        saveLocalState()
    }

    /**
     * The history step is saved even when no sticker is selected.
     */
    open fun setFlipped(flip: Boolean) {
        stickerSettings?.let {
            if (flip) {
                it.flipHorizontal()
            } else {
                it.unflipHorizontal()
            }
        }
        saveLocalState()
    }

    open fun bringStickerToFront() {
        stickerSettings?.let {
            layerListSettings.bringToFront(it)
            saveLocalState()
        }
    }

    /**
     * Unlike the other actions, removal saves with saveEndState instead of saveLocalState.
     */
    open fun removeLayer() {
        stickerSettings?.let {
            layerListSettings.removeLayer(it)
            saveEndState()
        }
    }

    open fun updateHistoryOptions(historyState: HistoryState) {
        if (!::quickOptionList.isInitialized) {
            return
        }

        // Only ToggleOption items are touched. Ids 8 and 9 are checked when at least one redo or
        // undo step exists, and every toggle is invalidated whatever its id.
        for (listItem in quickOptionList) {
            if (listItem is ToggleOption) {
                // 8 is redo, 9 is undo
                if (listItem.id == 8 || listItem.id == 9) {
                    listItem.setChecked((listItem.id == 8 && historyState.hasRedo(1)) || (listItem.id == 9 && historyState.hasUndo(1)))
                }

                quickListAdapter.invalidateItem(listItem)
            }
        }
    }

    /**
     * Updates the state of the quick options which depend on the stack position of the layer
     */
    open fun updateLayerOptions() {
        if (!::quickOptionList.isInitialized) {
            return
        }
        for (listItem in quickOptionList) {
            if (listItem is ToggleOption) {
                if (listItem.id == 6) {
                    // Item 6 is checked while the selected layer is not on top, which is when
                    // bringing it to the front would move it.
                    listItem.setChecked(!layerListSettings.isTopLayer(layerListSettings.selectedLayer))
                }
                quickListAdapter.invalidateItem(listItem)
            }
        }
    }

    /**
     * Updates the state of the option list which depends on the specific sticker
     */
    open fun updateColorOptions() {
        if (!::optionList.isInitialized) {
            return
        }

        // Without a sticker the colour items keep their last colour.
        stickerSettings ?: return

        for (listItem in optionList) {
            if (listItem !is StickerColorOption) {
                continue
            }

            when (listItem.id) {
                2 -> {
                    listItem.setColor(getInkColor())
                    // Marks the item dirty and invalidates it so the adapter repaints it with the
                    // new colour.
                    listItem.setDirtyFlag(true)
                    listAdapter.invalidateItem(listItem)
                }

                1 -> {
                    listItem.setColor(getTintColor())
                    listItem.setDirtyFlag(true)
                    listAdapter.invalidateItem(listItem)
                }
            }
        }
    }

    /**
     * Builds the list of ids that the filter lets through. Items 14, 13 and 16 are always
     * included, and 15 is added for temporary assets. The rest depends on the option mode: a
     * non-temporary asset in ADJUSTMENT_OPTIONS mode gives [14, 13, 16, 12, 10, 11], while
     * SOLID_STICKER adds only the tint item 1. A null mode throws.
     */
    protected open fun setupOptions(config: ImageStickerAsset) {
        // Ids of the options shown for the sticker
        val filterList = ArrayList<Int>()

        filterList.add(14)
        filterList.add(13)
        filterList.add(16)
        if (config.isTemporary) {
            filterList.add(15)
        }

        when (config.getOptions()) {
            StickerOptionMode.SOLID_STICKER -> filterList.add(1)
            StickerOptionMode.COLORIZED_STICKER -> filterList.add(2)
            StickerOptionMode.ADJUSTMENT_OPTIONS -> {
                filterList.add(12)
                filterList.add(10)
                filterList.add(11)
            }

            StickerOptionMode.NO_OPTIONS -> Unit
            null -> throw RuntimeException("Not supported option mode")
        }
        // The source list is set again before the new filter, so filtering always starts from the
        // full configured list.
        optionList.setSourceList(uiConfigSticker.optionList)
        optionList.setFilter(StickerOptionFilter(filterList, this))
        val list = optionList

        // Gives the colour items their starting colours; unlike updateColorOptions, it does not
        // mark them dirty or invalidate them.
        for (listItem in list) {
            if (listItem !is StickerColorOption) {
                continue
            }

            when (listItem.id) {
                2 -> listItem.setColor(getInkColor())
                1 -> listItem.setColor(getTintColor())
            }
        }

    }

    /**
     * Fades in both lists over 300 ms. The option list slides up from its own height to 0. The
     * quick list moves from half its height to the slider's height, where it rests while the
     * slider is hidden.
     */
    override fun createShowAnimator(panelView: View): Animator? {
        val set = AnimatorSet()

        val optionListAlpha =
            ObjectAnimator.ofFloat(optionsListView, "alpha", 0f, 1f)
        val positivesAlpha =
            ObjectAnimator.ofFloat(quickOptionListView, "alpha", 0f, 1f)
        val slide =
            ObjectAnimator.ofFloat(optionsListView, "translationY", optionsListView.height.toFloat(), 0f)
        val optionListitems =
            ObjectAnimator.ofFloat(
                quickOptionListView,
                "translationY",
                quickOptionListView.height / 2f,
                seekBar.height.toFloat()
            )

        set.playTogether(
            optionListAlpha,
            positivesAlpha,
            slide,
            optionListitems
        )
        set.addListener(AnimatorEndListener(optionsListView, quickOptionListView))
        set.duration = 300
        return set
    }

    /**
     * Fades the whole panel out and slides it down by the option list's height over 300 ms.
     */
    override fun createExitAnimator(panelView: View): Animator? {
        val set = AnimatorSet()
        val optionListAlpha = ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f)
        val slide =
            ObjectAnimator.ofFloat(panelView, "translationY", 0f, optionsListView.height.toFloat())
        set.playTogether(optionListAlpha, slide)
        set.addListener(AnimatorEndListener(panelView))
        set.duration = 300
        return set
    }

    /**
     * Saves a history step before pushing the duration tool.
     */
    protected open fun openDurationMenu() {
        saveLocalState()
        menuState.pushToolById("imgly_tool_sprite_duration")
    }

    /*
    Ui helper
     */
    open fun openInkColorMenu() {
        menuState.pushToolById("imgly_tool_sticker_ink_color")
    }

    open fun openTintColorMenu() {
        menuState.pushToolById("imgly_tool_sticker_tint_color")
    }

    open fun onMenuStateChanged(menuState: UiStateMenu) {
        // Saves only when the current panel data names this panel's runtime class.
        if (menuState.currentPanelData.panelClass == javaClass) {
            saveLocalState()
        }
    }

    /**
     * Animates the slider to the current adjustment over 300 ms. The target value comes from the
     * sticker's stored value, with contrast halved on the positive side: contrast 1.0 places the
     * slider at 0.5. Any running animation is cancelled first, so the new one starts from wherever
     * the slider stopped.
     */
    open fun animateAdjustmentSlider() {
        if (!::optionList.isInitialized) {
            return
        }

        val lastValue = when (currentAdjustment) {
            StickerAdjustment.CONTRAST -> getContrastValue().let { if (it > 0) it / 2f else it }
            StickerAdjustment.BRIGHTNESS -> getBrightnessValue()
            StickerAdjustment.SATURATION -> getSaturationValue()
            StickerAdjustment.OPACITY -> getOpacityValue()
            StickerAdjustment.NONE -> 0f
        }

        // NONE slides the slider down by its height and fades it out; any other adjustment brings
        // it up to 0 and makes it opaque.
        val isUp = currentAdjustment !== StickerAdjustment.NONE

        val animator = currentAnimator
        animator?.cancel()
        currentAnimator = null

        val newAnimator = AnimatorSet()
        val sliderMin =
            ObjectAnimator.ofFloat(seekBar, "min", *floatArrayOf(seekBar.min, currentAdjustment.min))
        val sliderMax =
            ObjectAnimator.ofFloat(seekBar, "max", *floatArrayOf(seekBar.max, currentAdjustment.max))
        val sliderValue =
            ObjectAnimator.ofFloat(seekBar, "value", *floatArrayOf(seekBar.value, lastValue))
        val sliderAlpha = ObjectAnimator.ofFloat(seekBar, "alpha", *floatArrayOf(seekBar.alpha, if (isUp) 1f else 0f))
        val sliderOffset = ObjectAnimator.ofFloat(
            seekBar,
            "translationY",
            *floatArrayOf(seekBar.translationY, if (isUp) 0f else seekBar.height.toFloat())
        )
        // The quick list starts from the slider's current offset rather than its own, so both
        // views travel together to the same target.
        val optionsListOffset = ObjectAnimator.ofFloat(
            quickOptionListView,
            "translationY",
            *floatArrayOf(
                seekBar.translationY,
                if (isUp) 0f else seekBar.height.toFloat()
            )
        )
        newAnimator.playTogether(sliderMin, sliderMax, sliderValue, sliderAlpha, sliderOffset, optionsListOffset)
        newAnimator.addListener(object : Animator.AnimatorListener {
            // After a cancel, the next animation decides visibility, so this listener does not
            // hide the slider at its end.
            private var cancel = false
            override fun onAnimationStart(animation: Animator) {
                seekBar.visibility = VISIBLE
            }

            override fun onAnimationEnd(animation: Animator) {
                if (!cancel) {
                    // The slider is hidden only once it has faded out completely, so a hidden
                    // slider cannot take touches.
                    seekBar.visibility = if (seekBar.alpha == 0f) INVISIBLE else VISIBLE
                }
            }

            override fun onAnimationCancel(animation: Animator) {
                cancel = true
            }

            override fun onAnimationRepeat(animation: Animator) {}
        })
        newAnimator.duration = 300
        currentAnimator = newAnimator
        newAnimator.start()
    }

    /*
    Events, called by StickerOptionCalls
     */
    open fun onBackgroundRemoved() = updateRemoveBackgroundOption()

    /**
     * The remaining handlers forward events to the update methods above, and each of those returns
     * early until onAttached has run.
     */
    open fun onBgRemovalSupportChanged() = updateBackgroundRemovalState()

    open fun onHistoryChanged(historyState: HistoryState) = updateHistoryOptions(historyState)

    open fun onLayerListChanged() = updateLayerOptions()

    open fun onStickerColorChanged() = updateColorOptions()

    open fun onStickerConfigChanged() = refreshOptions()

    open fun onUndoRedo() = refreshOptions()

    /**
     * Reloads the options for the newly selected layer, then saves if this panel is current.
     */
    open fun updateForReselectedLayer(menuState: UiStateMenu) {
        refreshOptions()
        onMenuStateChanged(menuState)
    }

    open fun onToolStackChanged(menuState: UiStateMenu) {
        onMenuStateChanged(menuState)
        updateQuickOptionVisibility(menuState)
    }

    /**
     * Each value getter returns POSITIVE_INFINITY when no sticker is selected.
     */
    open fun getContrastValue(): Float {
        return stickerSettings?.contrast ?: Float.POSITIVE_INFINITY;
    }

    open fun getBrightnessValue(): Float {
        return stickerSettings?.brightness ?: Float.POSITIVE_INFINITY;
    }

    open fun getSaturationValue(): Float {
        return stickerSettings?.saturation ?: Float.POSITIVE_INFINITY;
    }

    open fun getOpacityValue(): Float {
        return stickerSettings?.opacity ?: Float.POSITIVE_INFINITY;
    }

    companion object {
        private val layoutId: Int = LayoutIds.stickerOptionPanel
    }
}
