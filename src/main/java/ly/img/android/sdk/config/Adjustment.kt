/*
 * Rebuilds the adjustment tool's option list in the UiConfigAdjustment model of a SettingsList
 * from two optional settings. When items is set, applyOn clears the list and refills it with a
 * reset option, unless showResetButton is false, followed by one option per tool in array order.
 * When items is null, the existing list is kept, and only the reset option is removed if
 * showResetButton is false. Any NoClassDefFoundError is caught, so the call ends quietly when a
 * needed class cannot be loaded.
 */
package ly.img.android.sdk.config

import adjustment.AdjustmentIcons
import adjustment.AdjustmentStrings
import common.CommonIcons
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.model.state.UiConfigAdjustment
import ly.img.android.pesdk.ui.panels.item.AdjustOption

/**
 * A class defining the configuration of the adjustment tool.
 */
class Adjustment {
    /**
     * Whether the `Reset` button is shown. It is shown unless this is `false`.
     */
    var showResetButton: Boolean? = null
    /**
     * Sets the items for the `Adjustment` editor.
     * All items are shown in the order of the [AdjustmentTool]s given.
     */
    var items: Array<AdjustmentTool>? = null

    /**
     * Applies the [Adjustment] to the given [SettingsList].
     * Nothing is applied if the adjustment module is not available.
     *
     * @param settingsList The current instance of the container for settings.
     */
    fun applyOn(settingsList: SettingsList) {
        // If a class fails to load partway through, the catch below ends the call, and steps
        // already done on the list, such as the clear, are not undone.
        try {
            val config = settingsList.getSettingsModel(UiConfigAdjustment::class.java)
            // Every change below is made on the list that optionList returns; nothing is assigned
            // back to config.
            val list = config.optionList

            val tools = items
            // An empty array still clears the list, leaving only the reset option, or nothing when
            // showResetButton is false.
            if (tools != null) {
                list.clear()
                // Both null and true show the reset option; only an explicit false hides it. It is
                // added before the tools, so it leads the list, with the same id 14 that the else
                // branch removes by.
                if (showResetButton != false) {
                    list.add(AdjustOption(14, AdjustmentStrings.pesdk_adjustment_button_reset_title_name, ImageSource.create(CommonIcons.imgly_icon_option_adjust_reset)))
                }

                // Options follow the array order, and a tool listed twice is added twice.
                for (item in tools) {
                    // The when covers every AdjustmentTool constant with no else, so a new
                    // constant needs its own branch here. For example, [CONTRAST, GAMMA] adds ids
                    // 5 then 3 after the reset option.
                    list.add(when (item) {
                        AdjustmentTool.BRIGHTNESS -> AdjustOption(7, AdjustmentStrings.pesdk_adjustment_button_brightness_title_name, ImageSource.create(AdjustmentIcons.imgly_icon_option_adjust_brightness))
                        AdjustmentTool.SATURATION -> AdjustOption(6, AdjustmentStrings.pesdk_adjustment_button_saturation_title_name, ImageSource.create(AdjustmentIcons.imgly_icon_option_adjust_saturation))
                        AdjustmentTool.CONTRAST -> AdjustOption(5, AdjustmentStrings.pesdk_adjustment_button_contrast_title_name, ImageSource.create(AdjustmentIcons.imgly_icon_option_adjust_contrast))
                        AdjustmentTool.TEMPERATURE -> AdjustOption(8, AdjustmentStrings.pesdk_adjustment_button_temperature_title_name, ImageSource.create(AdjustmentIcons.imgly_icon_option_adjust_temperature))
                        AdjustmentTool.GAMMA -> AdjustOption(3, AdjustmentStrings.pesdk_adjustment_button_gamma_title_name, ImageSource.create(AdjustmentIcons.imgly_icon_option_adjust_gamma))
                        AdjustmentTool.CLARITY -> AdjustOption(4, AdjustmentStrings.pesdk_adjustment_button_clarity_title_name, ImageSource.create(AdjustmentIcons.imgly_icon_option_adjust_clarity))
                        AdjustmentTool.SHADOWS -> AdjustOption(11, AdjustmentStrings.pesdk_adjustment_button_shadows_title_name, ImageSource.create(AdjustmentIcons.imgly_icon_option_adjust_shadows))
                        AdjustmentTool.HIGHLIGHTS -> AdjustOption(9, AdjustmentStrings.pesdk_adjustment_button_highlights_title_name, ImageSource.create(AdjustmentIcons.imgly_icon_option_adjust_highlights))
                        AdjustmentTool.EXPOSURE -> AdjustOption(10, AdjustmentStrings.pesdk_adjustment_button_exposure_title_name, ImageSource.create(AdjustmentIcons.imgly_icon_option_adjust_exposure))
                        AdjustmentTool.SHARPNESS -> AdjustOption(15, AdjustmentStrings.pesdk_adjustment_button_sharpness_title_name, ImageSource.create(AdjustmentIcons.imgly_icon_option_adjust_sharpness))
                        AdjustmentTool.BLACKS -> AdjustOption(12, AdjustmentStrings.pesdk_adjustment_button_blacks_title_name, ImageSource.create(AdjustmentIcons.imgly_icon_option_adjust_blacks))
                        AdjustmentTool.WHITES -> AdjustOption(13, AdjustmentStrings.pesdk_adjustment_button_whites_title_name, ImageSource.create(AdjustmentIcons.imgly_icon_option_adjust_whites))
                    })
                }
            } else {
                // With items null, a showResetButton of null or true leaves the existing list
                // untouched.
                if (showResetButton == false) {
                    // 14 is the id of the reset option.
                    list.removeAll { it.id == 14 }
                }
            }
        } catch (ignore: NoClassDefFoundError) {
        }

    }
}
