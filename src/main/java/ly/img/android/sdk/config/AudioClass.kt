package ly.img.android.sdk.config

import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.model.state.UiConfigAudio

/**
 * The audio track categories offered, by the ids of registered categories, in the order given.
 * Null categories keep the list as it is.
 */
class AudioClass {
    var categories: Array<UniqueItem>? = null

    fun applyOn(settingsList: SettingsList) {
        try {
            val categories = categories ?: return
            val list = settingsList.getSettingsModel(UiConfigAudio::class.java).audioTrackLists
            val known = ArrayList(list)
            list.clear()
            for (category in categories) {
                list.add(known.firstOrNull { it.id == category.identifier } ?: run { list.clear(); list.addAll(known); throw RuntimeException("No audio category with id ${category.identifier}") })
            }
        } catch (ignore: NoClassDefFoundError) {
            // this is no bug if we have no audio ui
        }
    }
}
