/*
 * Drives the text options panel for the selected text layer. On attach it reads that layer's align
 * and colors, or config defaults when none is selected, and seeds the option items from them. It
 * then binds the main and quick option lists to adapters whose clicks return to handleOptionClick.
 * Each click is dispatched by numeric id to an action that edits the layer, saves local or end
 * history state, or pushes another tool by id. refresh and updateOptionValues copy the layer's
 * config back into the color and align items and invalidate them. onAttached must run before any
 * list view, adapter or quick option list is used, since those are lateinit.
 */
package ly.img.android.pesdk.ui.panels


import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Paint
import android.view.View

import androidx.annotation.Keep

import jp.forkiz.app.R

import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.DataSourceInterface
import ly.img.android.pesdk.ui.adapter.ItemListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigText
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.model.state.UiStateText
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.TextStickerAlignOption
import ly.img.android.pesdk.ui.panels.item.TextStickerColorOption
import ly.img.android.pesdk.ui.panels.item.TextStickerOption
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.utils.AnimatorEndListener

open class TextOptionToolPanel @Keep
constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler), ItemListAdapter.ItemClickListener {

    private val layerListSettings: LayerListSettings
    private val uiConfigText: UiConfigText
    private val uiStateText: UiStateText

    // Set on attach and refresh, cleared on detach. It is null when nothing is selected or the
    // selection is not a text layer, and then the layer actions change nothing.
    private var textLayerSettings: TextLayerSettings? = null
    // These hold the items with ids 5, 3 and 4 from the option list, so later changes can update
    // and invalidate just those items. Each stays null if the list has no item of the expected
    // type for its id.
    private var alignOption: TextStickerAlignOption? = null
    private var foregroundColorOption: TextStickerColorOption? = null
    private var backgroundColorOption: TextStickerColorOption? = null

    private lateinit var quickOptionList: ArrayList<OptionItem>
    private lateinit var optionsListView: HorizontalListView
    private lateinit var quickOptionListView: HorizontalListView
    private lateinit var listAdapter: ItemListAdapter
    private lateinit var quickListAdapter: ItemListAdapter

    // Local copies used to seed the option items. init sets the colors from config defaults, and
    // onAttached overwrites all three from the selected layer.
    private var align = Paint.Align.LEFT
    private var foregroundColor = 0
    private var backgroundColor = 0

    init {
        this.layerListSettings = stateHandler.getStateModel(LayerListSettings::class.java)
        this.uiConfigText = stateHandler.getStateModel(UiConfigText::class.java)
        this.uiStateText = stateHandler.getStateModel(UiStateText::class.java)

        this.foregroundColor = uiConfigText.defaultTextColor
        this.backgroundColor = uiConfigText.defaultBackgroundColor
    }

    // The model is looked up again on each access rather than cached.
    protected open val uiStateMenu: UiStateMenu
        get() = getStateHandler().getStateModel(UiStateMenu::class.java)

    protected open fun openFontMenu() {
        // Local state is saved before another tool is pushed, so history holds the edits made here
        // before that tool takes over.
        saveLocalState()
        uiStateMenu.pushToolById("imgly_tool_text_font")
    }

    protected open fun cycleTextAlign() {
        // Cycles LEFT to CENTER to RIGHT and back to LEFT, so CENTER becomes RIGHT. The option
        // item, the layer and uiStateText then all receive the same value.
        align = when (align) {
            Paint.Align.LEFT -> Paint.Align.CENTER
            Paint.Align.CENTER -> Paint.Align.RIGHT
            Paint.Align.RIGHT -> Paint.Align.LEFT
        }
        alignOption?.let {
            it.align = align
            listAdapter.invalidateItem(it)
        }
        setAlignToInspector(align)
        uiStateText.align = align
    }

    // The layer is notified as long as a layer is selected.
    open fun setAlignToInspector(align: Paint.Align) {
        textLayerSettings?.stickerConfig?.align = align
        textLayerSettings?.notifyConfigChanged()
    }


    protected open fun clearTextAndOpenMenu() {
        saveLocalState()
        // The selection is cleared before the text tool is pushed, so that tool is pushed with no
        // layer selected.
        layerListSettings.setSelectedLayer(null)
        uiStateMenu.pushToolById("imgly_tool_text")
    }

    protected open fun openTextMenu() {
        uiStateMenu.pushToolById("imgly_tool_text")
    }

    protected open fun openBackgroundColorMenu() {
        saveLocalState()
        uiStateMenu.pushToolById("imgly_tool_text_background_color")
    }

    protected open fun openForegroundColorMenu() {
        saveLocalState()
        uiStateMenu.pushToolById("imgly_tool_text_foreground_color")
    }

    protected open fun openSpriteDurationMenu() {
        saveLocalState()
        uiStateMenu.pushToolById("imgly_tool_sprite_duration")
    }

    // The safe cast yields null both when nothing is selected and when the selected layer is of
    // another type.
    private fun getCurrentTextLayerSettings(): TextLayerSettings? = layerListSettings.getSelectedLayer() as? TextLayerSettings


    override fun onItemClick(dsi: DataSourceInterface) {
        // Both adapters are filled only with OptionItem lists, so this cast holds for clicks from
        // either list.
        handleOptionClick(dsi as OptionItem)
    }

    override fun onBeforeDetach(panelView: View, internal: Boolean): Int {
        // The layer is deactivated before the parent's detach logic runs and supplies the result.
        textLayerSettings?.isActivated = false
        return super.onBeforeDetach(panelView, internal)
    }

    override fun onDetached() {
        // Dropping the reference makes later layer actions no-ops until the next attach or
        // refresh.
        textLayerSettings = null
    }

    override fun refresh() {
        textLayerSettings = getCurrentTextLayerSettings()
        updateOptionValues()
    }

    // Fades the whole panel out while sliding it down by the options list height over 300 ms. For
    // a 120 px list it ends at translationY 120.
    override fun createExitAnimator(panelView: View): Animator {
        val animation = AnimatorSet()
        animation.playTogether(
                ObjectAnimator.ofFloat(panelView, "alpha", 1.0f, 0.0f),
                ObjectAnimator.ofFloat(panelView, "translationY", 0f, optionsListView.height.toFloat()))
        animation.addListener(AnimatorEndListener(panelView))
        animation.duration = 300
        return animation
    }

    // Only the two lists animate in. Each slides up from its own height to 0 while fading from 0
    // to 1.
    override fun createShowAnimator(panelView: View): Animator {
        val animation = AnimatorSet()
        animation.playTogether(
                ObjectAnimator.ofFloat(optionsListView, "alpha", 0.0f, 1.0f),
                ObjectAnimator.ofFloat(quickOptionListView, "alpha", 0.0f, 1.0f),
                ObjectAnimator.ofFloat(optionsListView, "translationY", optionsListView.height.toFloat(), 0f),
                ObjectAnimator.ofFloat(quickOptionListView, "translationY", quickOptionListView.height.toFloat(), 0f)
        )
        animation.addListener(AnimatorEndListener(optionsListView, quickOptionListView))
        animation.duration = 300
        return animation
    }

    protected open fun createOptionItems(): ArrayList<OptionItem> {
        // The current local values are written into the config items with ids 3, 4 and 5. An item
        // whose type does not match is skipped by its safe cast.
        val options = uiConfigText.optionList
        options.forEach {
            when (it.id) {
                3 -> (it as? TextStickerColorOption)?.color = foregroundColor
                4 -> (it as? TextStickerColorOption)?.color = backgroundColor
                5 -> (it as? TextStickerAlignOption)?.align = align
            }
        }
        return options
    }

    protected open fun createQuickOptionList(): ArrayList<OptionItem> = uiConfigText.quickOptionList

    override fun getLayoutResource(): Int = layoutResId

    override fun getHistorySettings(): Array<Class<*>> = arrayOf(LayerListSettings::class.java)

    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)

        textLayerSettings = getCurrentTextLayerSettings()
        val textSettings = textLayerSettings?.stickerConfig

        // Any value the selected layer lacks falls back: align to LEFT, and the colors to the
        // config defaults.
        align = textSettings?.align ?: Paint.Align.LEFT
        foregroundColor = textSettings?.foregroundColor ?: uiConfigText.defaultTextColor
        backgroundColor = textSettings?.backgroundColor ?: uiConfigText.defaultBackgroundColor

        val options = createOptionItems()
        // Only TextStickerOption items are examined. The references kept here are the ones
        // updateOptionValues and cycleTextAlign later invalidate.
        options.forEach {
            if (it is TextStickerOption)
                when (it.id) {
                    3 -> foregroundColorOption = it as? TextStickerColorOption
                    4 -> backgroundColorOption = it as? TextStickerColorOption
                    5 -> alignOption = it as? TextStickerAlignOption
                }
        }

        listAdapter = ItemListAdapter()
        listAdapter.setData(options)
        listAdapter.setOnItemClickListener(this)
        optionsListView = panelView.findViewById<View>(R.id.optionList) as HorizontalListView
        optionsListView.setAdapter(listAdapter)

        quickOptionListView = panelView.findViewById<View>(R.id.quickOptionList) as HorizontalListView
        quickListAdapter = ItemListAdapter()
        quickOptionList = createQuickOptionList()
        quickListAdapter.setData(quickOptionList)
        quickListAdapter.setOnItemClickListener(this)
        quickOptionListView.setAdapter(quickListAdapter)
    }

    open fun onMenuStateChanged(menuState: UiStateMenu) {
        // Local state is saved only when the current panel data names this panel's runtime class.
        if (menuState.currentPanelData.panelClass == javaClass) {
            saveLocalState()
        }
    }

    /**
     * Runs the action that belongs to the clicked option.
     */
    open fun handleOptionClick(entity: OptionItem) {
        // Ids not listed here are ignored. For example, id 7 flips the layer horizontally and id 6
        // unflips it.
        when (entity.id) {
            9 -> removeTextLayer()
            6 -> flipTextLayer(false)
            7 -> flipTextLayer(true)
            8 -> duplicateTextLayer()
            5 -> cycleTextAlign()
            0 -> clearTextAndOpenMenu()
            3 -> openForegroundColorMenu()
            4 -> openBackgroundColorMenu()
            1 -> openTextMenu()
            2 -> openFontMenu()
            10 -> mirrorLayerRotation()
            11 -> undoLocalState()
            12 -> redoLocalState()
            13 -> openSpriteDurationMenu()
        }
    }

    open fun updateOptionValues() {
        // With no text layer selected nothing is touched, and the items keep their previous
        // values.
        textLayerSettings?.stickerConfig?.let {
            foregroundColorOption?.let { option ->
                option.color = it.foregroundColor
                listAdapter.invalidateItem(option)
            }
            backgroundColorOption?.let { option ->
                option.color = it.backgroundColor
                listAdapter.invalidateItem(option)
            }
            alignOption?.let { option ->
                option.align = it.align
                listAdapter.invalidateItem(option)
            }
        }
    }

    open fun removeTextLayer() {
        textLayerSettings?.let {
            // Removal saves end state, whereas the other layer actions save local state. With no
            // layer selected, nothing is removed or saved.
            layerListSettings.removeLayer(it)
            saveEndState()
        }
    }

    // true flips the layer and false turns it back unflipped. The local state is saved even when no layer is selected.
    open fun flipTextLayer(horizontally: Boolean) {
        if (horizontally) {
            textLayerSettings?.flipHorizontal()
        } else {
            textLayerSettings?.unflipHorizontal()
        }
        saveLocalState()
    }

    open fun duplicateTextLayer() {
        textLayerSettings?.let {
            // The selected layer is moved to the front and local state is saved. Both steps are
            // skipped when no text layer is selected.
            layerListSettings.bringToFront(it)
            saveLocalState()
        }
    }

    open fun mirrorLayerRotation() {
        // The layer rotation becomes the negative of the total transform rotation. A total of 90
        // sets the layer to -90. Local state is saved even with no layer selected.
        textLayerSettings?.rotate = -getStateHandler().getStateModel(TransformSettings::class.java).totalRotation
        saveLocalState()
    }

    // Id 12 is toggled by hasRedo(1) and id 11 by hasUndo(1). Every ToggleOption is refreshed, even ones
    // that are not changed.
    open fun updateQuickOptionsForHistory(historyState: HistoryState) {
        quickOptionList.forEach {
            if (it is ToggleOption) {
                if (it.id == 12 || it.id == 11) {
                    // Only ids 11 and 12 change. Id 11 is checked exactly when one undo step
                    // exists, and id 12 when one redo step exists.
                    it.isChecked = it.id == 12 && historyState.hasRedo(1) || it.id == 11 && historyState.hasUndo(1)
                }
                quickListAdapter.invalidateItem(it)
            }
        }
    }

    // The toggle with id 8 is on when the selected layer is not the top layer.
    open fun updateQuickOptionToggles() {
        quickOptionList.forEach {
            if (it is ToggleOption) {
                if (it.id == 8) {
                    it.isChecked = !layerListSettings.isTopLayer(layerListSettings.getSelectedLayer())
                }
                quickListAdapter.invalidateItem(it)
            }
        }
    }

    open fun commitAndClose() {
        // When the panel is not attached, neither the end state is saved nor the text tool pushed.
        if (isAttached) {
            saveEndState()
            openTextMenu()
        }
    }

    open fun updateVisibility(menuState: UiStateMenu) {
        // The identity check shows the quick options only while this exact instance is the current
        // panel. INVISIBLE keeps the list's layout space.
        quickOptionListView.visibility = if (menuState.currentPanel === this) View.VISIBLE else View.INVISIBLE
    }

    companion object {
        private val layoutResId = R.layout.imgly_panel_tool_text_options
    }
}
