/*
 * Chooses which tool id to open: without the composition feature it is always the trim tool.
 */
package ly.img.android.pesdk.ui.activity

import app.license.Feature
import ly.img.android.pesdk.ui.model.state.UiConfigMainMenu
import ly.img.android.pesdk.ui.panels.item.ToolItem

internal class ResolveToolId(private val activity: EditorActivity) : () -> String {

    override fun invoke(): String {
        val toolList = activity.stateHandler.getStateByKClass(UiConfigMainMenu::class).toolList
        // With composition enabled, the composition tool is preferred if the main-menu list
        // contains it, then trim. If neither is listed, the composition id is returned anyway.
        return when (activity.stateHandler.hasFeature(Feature.COMPOSITION)) {
            true -> {
                (toolList.findById("imgly_tool_composition") as ToolItem?)?.id ?:
                (toolList.findById("imgly_tool_trim") as ToolItem?)?.id ?:
                "imgly_tool_composition"
            }
            false -> {
                "imgly_tool_trim"
            }
        }
    }
}
