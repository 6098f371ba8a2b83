/*
 * Rebuilds the focus tool options in a SettingsList from items, mapping each tool to a numbered
 * FocusOption and keeping a none option at the front; a class that can't be loaded ends it
 * silently.
 */
package ly.img.android.sdk.config

import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.model.state.UiConfigFocus
import ly.img.android.pesdk.ui.panels.item.FocusOption

class Focus {

    var items: Array<FocusTool?>? = null

    fun applyOn(settingsList: SettingsList) {
        try {
            // A null items array leaves the option list untouched, while an empty array still
            // clears it and ends with only option 0.
            val tools = items ?: return

            val focus: UiConfigFocus = settingsList.getSettingsModel(UiConfigFocus::class.java)
            val optionList = focus.optionList
            optionList.clear()
            var isNone = false
            for (tool: FocusTool? in tools) {
                @Suppress("NON_EXHAUSTIVE_WHEN")
                optionList.add(
                    when (tool!!) {
                        FocusTool.NONE -> {
                            isNone = true
                            FocusOption(0)
                        }

                        FocusTool.RADIAL     -> FocusOption(1)
                        FocusTool.MIRRORED   -> FocusOption(2)
                        FocusTool.LINEAR     -> FocusOption(3)
                        FocusTool.GAUSSIAN   -> FocusOption(4)
                    }
                )
            }

            // The "none" option is always offered, as the first entry
            if (!isNone)
                optionList.add(0, FocusOption(0))

        } catch (e: NoClassDefFoundError) {
        }
    }
}
