package ly.img.android.pesdk.ui.model.state

import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.linker.ConfigMap
import ly.img.android.pesdk.ui.model.data.PanelData
import ly.img.android.pesdk.ui.model.data.TitleData

/**
 * UiState is a [ImglyState] class which holds UI specific states
 */
class UiState : ImglyState() {
    /**
     * Stores only the id. The title is looked up on each read, so a renamed title in
     * titleConfigMap shows up immediately.
     */
    private var selectedTitleId: String? = null


    val selectedTitle: TitleData?
        get() {
            val titleId = selectedTitleId
            return if (titleId != null) {
                // Returns null if no menu state has been selected yet or if the id has no entry in
                // the map.
                getTitleData(titleId)
            } else null
        }

    /**
     * Selects the title that belongs to the current panel of the given menu state.
     */
    fun selectMenuState(menuState: UiStateMenu) {
        // Titles are keyed by panel id, so every panel's title has to be registered under that
        // same id.
        selectedTitleId = menuState.currentToolId
    }

    companion object {
        /**
         * The TitleConfigMap over which the title names can be changed
         */
        @JvmStatic
        val titleConfigMap = ConfigMap<TitleData>(
            TitleData::class.java
        )
        /**
         * These maps are static in the companion object, so every UiState instance shares them.
         */
        @JvmStatic
        val panelConfigMap = ConfigMap<PanelData>(
            PanelData::class.java
        )


        /**
         * Get panel config map for a specific panel

         * @param panel the panel onto which the configmap should be bound
         * @return the bound configmap
         */
        @JvmStatic
        fun getConfigMapForPanel(panel: PanelData): ConfigMap<*> {
            return panelConfigMap.bind(panel)
        }

        @JvmStatic
        fun getConfigMapForTitle(title: TitleData): ConfigMap<*> {
            return titleConfigMap.bind(title)
        }

        /**
         * Returns null for an id that has no registered title.
         */
        @JvmStatic
        fun getTitleData(id: String): TitleData? = titleConfigMap.getById(id)

        /**
         * Returns null for an id that has no registered panel.
         */
        @JvmStatic
        fun getPanelData(id: String): PanelData? {
            return panelConfigMap.getById(id) as PanelData?
        }
    }
}
