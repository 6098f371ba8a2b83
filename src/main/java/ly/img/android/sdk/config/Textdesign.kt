package ly.img.android.sdk.config

import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.model.state.UiConfigTextDesign

/**
 * The text designs offered, by the ids of registered designs, in the order given. Null items keep
 * the list as it is.
 */
class Textdesign {
    var items: Array<ExistingItem>? = null

    fun applyOn(settingsList: SettingsList) {
        try {
            val items = items ?: return
            val list = settingsList.getSettingsModel(UiConfigTextDesign::class.java).textDesignList
            val known = ArrayList(list)
            list.clear()
            for (item in items) {
                list.add(known.firstOrNull { it.id == item.identifier } ?: run { list.clear(); list.addAll(known); throw RuntimeException("No text design with id ${item.identifier}") })
            }
        } catch (ignore: NoClassDefFoundError) {
            // this is no bug if we have no text design ui
        }
    }
}
