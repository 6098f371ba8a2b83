/*
 * Lists the configured text designs horizontally, highlights the one used by the selected text
 * design layer and applies a tapped design to that layer. onAttached builds the adapter over the
 * config list, captures the selected layer and sets the selection. refresh repeats the capture and
 * selection only while the selected layer is a text design layer. A click reads the selected layer
 * again, creates the design asset from the asset config and stores it with a new seed on the
 * layer, and its id in the UI state.
 */
package ly.img.android.pesdk.ui.panels

import layoutres.LayoutIds

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View

import androidx.annotation.Keep

import idres.ResourceIds

import ly.img.android.pesdk.backend.model.config.AbstractAsset
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.layer.TextDesignLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.text_design.layout.TextDesign
import ly.img.android.pesdk.ui.adapter.DataSourceInterface
import ly.img.android.pesdk.ui.adapter.ItemListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigTextDesign
import ly.img.android.pesdk.ui.model.state.UiStateTextDesign
import ly.img.android.pesdk.ui.panels.item.TextDesignItem
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.utils.AnimatorEndListener

open class TextDesignLayoutToolPanel
@Keep constructor(stateHandler: StateHandler) :
    AbstractToolPanel(stateHandler) {
    private val textDesignUiState: UiStateTextDesign
    private val layerListSettings: LayerListSettings
    private val textDesignConfig: UiConfigTextDesign
    // Assigned in onAttached, so setSelection must not run before the first attach or Kotlin
    // throws UninitializedPropertyAccessException.
    private lateinit var textDesignList: DataSourceIdItemList<TextDesignItem>
    private var listView: HorizontalListView? = null
    private var listAdapter: ItemListAdapter? = null
    // Holds the layer from the last attach or refresh in which the selected layer was a text
    // design layer.
    private var textDesignSettings: TextDesignLayerSettings? = null
    private val assetConfig: AssetConfig

    init {
        textDesignUiState = stateHandler[UiStateTextDesign::class]
        layerListSettings = stateHandler[LayerListSettings::class]
        textDesignConfig =
            stateHandler[UiConfigTextDesign::class]
        assetConfig = stateHandler[AssetConfig::class]
    }

    // Reads the current selection on each call, so a click targets the layer selected at click
    // time, not the one cached in textDesignSettings.
    private fun findTextDesignSettings(): TextDesignLayerSettings? {
        return layerListSettings.selectedLayer as? TextDesignLayerSettings
    }

    override fun createExitAnimator(panelView: View): Animator? {
        val animatorSet = AnimatorSet()
        val hideListAnimation =
            ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f)
        animatorSet.playTogether(
            hideListAnimation,
            ObjectAnimator.ofFloat(panelView, "translationY", 0f, (listView?.height ?: panelView.height).toFloat())
        )
        animatorSet.addListener(AnimatorEndListener(panelView))
        animatorSet.duration = 300
        return animatorSet
    }

    override fun createShowAnimator(panelView: View): Animator? {
        val animatorSet = AnimatorSet()
        // Without a list view the set gets no child animations, and only its duration is set.
        listView?.let { listView ->
            animatorSet.playTogether(
                ObjectAnimator.ofFloat(listView, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat(listView, "translationY", listView.height.toFloat(), 0f)
            )
            animatorSet.addListener(AnimatorEndListener(listView))
        }
        animatorSet.duration = 300
        return animatorSet
    }

    override fun getHistorySettings(): Array<Class<*>> {
        return arrayOf(LayerListSettings::class.java)
    }

    override fun getLayoutResource(): Int {
        return layoutResourceId
    }

    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)
        textDesignList = textDesignConfig.textDesignList
        listView = panelView.findViewById(ResourceIds.listView)
        listAdapter = ItemListAdapter().apply {
            setData(textDesignList)
            setOnItemClickListener(TextDesignItemClickListener())
        }
        if (layerListSettings.selectedLayer is TextDesignLayerSettings) {
            textDesignSettings =
                layerListSettings.selectedLayer as TextDesignLayerSettings
        }
        // Runs before setAdapter, so the list view receives an adapter that already has the
        // selected item.
        setSelection()
        listView?.setAdapter(listAdapter)
    }

    override fun onDetached() {
        // do nothing
    }

    override fun refresh() {
        if (layerListSettings.selectedLayer is TextDesignLayerSettings) {
            textDesignSettings =
                layerListSettings.selectedLayer as TextDesignLayerSettings
            setSelection()
        }
    }

    // Walks layer, asset, version-free id and list item in turn, and stops at the first null,
    // leaving the adapter's selection and scroll position as they were.
    protected fun setSelection() {
        val textDesignList = textDesignList
        val textDesignLayerSettings = textDesignSettings
        if (textDesignLayerSettings != null) {
            val asset: AbstractAsset? = textDesignLayerSettings.textDesign
            if (asset != null) {
                val textDesignId: String? = asset.idWithoutVersion
                if (textDesignId != null) {
                    val item: TextDesignItem? =
                        textDesignList.findById(textDesignId) as TextDesignItem?
                    if (item != null) {
                        listAdapter?.setSelection(item)
                        listView?.scrollToItem(item)
                    }
                }
            }
        }
    }

    inner class TextDesignItemClickListener : ItemListAdapter.ItemClickListener {
        fun selectTextDesign(textDesignItem: TextDesignItem?) {
            val textDesignSettings = findTextDesignSettings()
            if (textDesignSettings != null) {
                if (textDesignItem != null) {
                    // The item builds the asset from the TextDesign config map; a null result
                    // leaves the layer and UI state untouched.
                    val textDesign = textDesignItem.createAsset(assetConfig.getConfigMap(TextDesign::class.java)) as TextDesign?
                    if (textDesign != null) {
                        textDesignUiState.designIdentifier = textDesign.id
                        textDesignSettings.textDesign = textDesign
                        // A fresh seed from System.nanoTime gives each application a new value,
                        // even when the same design is picked again.
                        textDesignSettings.seed = System.nanoTime()
                        saveLocalState()
                    }
                }
            }
        }

        override fun onItemClick(dataSourceInterface: DataSourceInterface?) {
            selectTextDesign(dataSourceInterface as TextDesignItem?)
        }
    }

    companion object {
        private val layoutResourceId = LayoutIds.textDesignLayoutPanel
    }
}
