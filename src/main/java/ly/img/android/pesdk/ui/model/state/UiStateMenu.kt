package ly.img.android.pesdk.ui.model.state

import android.util.Log
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.ProgressState
import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.model.data.PanelData
import ly.img.android.pesdk.ui.panels.AbstractToolPanel

/**
 * Ui state holder for the stack of opened tool panels.
 */
class UiStateMenu : ImglyState() {

    /**
     * Index 0 is the root tool and is never removed by leaveTool, setTool or pushTool; entries
     * above it are opened tools.
     */
    lateinit var toolStack: ToolStack
        private set

    /**
     * Current toolId. Will be selected on start.
     */
    var toolId: String? = null
    private var stackUnwinding = false

    private val progressState: ProgressState by lazy { getOrCreate(ProgressState::class.java) }

    /**
     * The current* getters read the top of the stack and need at least one entry.
     */
    val currentPanelData: PanelData get() = toolStack[toolStack.size - 1].panelData

    val currentEntry: MenuEntry get() = toolStack[toolStack.size - 1]
    val currentPanel: AbstractToolPanel get() = toolStack[toolStack.size - 1].toolPanel

    /** The id of the tool on top of the stack. */
    val currentToolId: String get() = currentPanelData.id

    /** The id of the root tool (the main menu, or the only tool in single tool mode). */
    val mainToolId: String get() = toolStack[0].panelData.id

    private val uiState: UiState by lazy { getOrCreate(UiState::class.java) }

    /**
     * The stack entry of the panel, null if the panel is not on the stack.
     */
    fun getEntryFor(toolPanel: AbstractToolPanel): MenuEntry? = toolStack.firstOrNull { it.toolPanel === toolPanel }

    /** Selects the title of the new top tool, then tells the listeners that the stack changed. */
    private fun notifyToolStackChanged() {
        uiState.selectMenuState(this)
        notifyChanged("UiStateMenu.TOOL_STACK_CHANGED")
    }

    val toolIdOrDefault get() = toolId ?: "imgly_tool_mainmenu"

    /**
     * Yields null when the panel is the root (index 0 - 1 = -1) or is not on the stack (-1 - 1 =
     * -2).
     */
    fun getPreviousEntry(toolPanel: AbstractToolPanel) =
        toolStack.getOrNull(toolStack.indexOfFirst { it.toolPanel == toolPanel } - 1)

    /**
     * Creates the tool stack and pushes the initial tool onto it.
     */
    override fun onInitialize(stateHandler: StateHandler) {
        super.onInitialize(stateHandler)
        // make sure the main menu config exists, where the build has it
        stateHandler.findStateByName("ly.img.android.pesdk.ui.model.state.UiConfigMainMenu", Any::class.java)

        toolStack = ToolStack(stateHandler)
        // push the stored tool or the main menu
        toolStack.addTool(UiState.getPanelData(toolIdOrDefault)!!)
        notifyToolStackChanged()
        notifyChanged("UiStateMenu.ENTER_TOOL")
    }

    /**
     * Leaves the current tool by detaching the top [AbstractToolPanel] of the stack.
     * If [revert] is set, the changes of the panel will be reverted.
     */
    fun leaveTool(revert: Boolean) {
        // The root entry is never left, so a stack of size 1 stays unchanged.
        if (toolStack.size > 1) {
            val entry = currentEntry
            if (entry.toolPanel.canDetach()) {
                // Sent before removal, so listeners still find the leaving panel as currentEntry.
                notifyChanged(if (revert) CANCEL_AND_LEAVE else ACCEPT_AND_LEAVE)

                // Detach subview
                toolStack.remove(entry)
                entry.toolPanel.detach(revert)
                if (revert) entry.toolPanel.revertChanges()
                entry.toolPanel.onDetach()
                notifyToolStackChanged()
                notifyChanged(if (revert) "UiStateMenu.LEAVE_AND_REVERT_TOOL" else "UiStateMenu.LEAVE_TOOL")

                if (toolStack.size == 1) {
                    notifyChanged("UiStateMenu.ENTER_GROUND")
                }
            } else entry.toolPanel.onDetachPrevented(revert)
        }
    }

    /**
     * Called by a panel that refused to be left: it stays on top and is refreshed.
     */
    fun handleDetachPrevented() {
        currentPanel.refresh()
    }

    /**
     * Returns true if there is at most one panel on the stack
     */
    val isAtRoot: Boolean get() = toolStack.size <= 1

    /** While false (the editor disables its menu during an export) accept and cancel do nothing. */
    private var enabled = true

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    /**
     * Expose cancel method to subviews: leaves the current tool and reverts its changes.
     */
    fun onCancelClicked() {
        if (!enabled) return
        notifyChanged("UiStateMenu.CANCEL_CLICKED")
        leaveTool(true)
    }

    /**
     * Expose accept method to subviews: leaves the current tool and keeps its changes.
     */
    fun onAcceptClicked() {
        if (!enabled) return
        notifyChanged("UiStateMenu.ACCEPT_CLICKED")
        leaveTool(false)
    }

    /**
     * Leaves (accepting) the tools from the top of the stack down to the tool with this id, if it
     * is open above the root.
     */
    fun closeTool(toolId: String) {
        val index = toolStack.indexOfFirst { it.panelData.id == toolId }
        if (index >= 1) {
            while (toolStack.size > index) {
                val size = toolStack.size
                leaveTool(false)
                if (toolStack.size == size) break
            }
        }
    }

    /**
     * Expose save method to subviews
     */
    fun onSaveClicked() {
        // Save and close requests are dropped while an export is running.
        if (!progressState.isExporting) notifyChanged("UiStateMenu.SAVE_CLICKED")
    }

    /**
     * Expose close method to subviews
     */
    fun onCloseClicked() {
        if (!progressState.isExporting) notifyChanged("UiStateMenu.CLOSE_CLICKED")
    }


    /**
     * Selects the tool panel of the selected layer, or returns to ground if no layer is selected
     */
    fun selectToolForLayer(listSettings: LayerListSettings) {
        val selectedLayer = listSettings.selectedLayer
        if (selectedLayer != null) {
            selectedLayer.settingsName?.let {
                setToolById(it)
            }
        } else {
            returnToGround()
        }
    }

    /**
     * Get rid of all tools
     */
    fun returnToGround() {
        // The flag blocks nested calls made from detach or listeners while this unwinding runs.
        if (toolStack.size > 1 && !stackUnwinding) {
            stackUnwinding = true
            val isEnteringGround = (toolStack.size == 1)
            for (i in toolStack.size - 1 downTo 1) {
                toolStack.removeAt(i).toolPanel.detach(false)
            }
            notifyToolStackChanged()
            notifyChanged(if (isEnteringGround)
                "UiStateMenu.ENTER_TOOL" else "UiStateMenu.LEAVE_TOOL")
            notifyChanged("UiStateMenu.ENTER_GROUND")
            stackUnwinding = false
        }
    }

    /**
     * Select a new tool by id.
     * It will clear the current stack if it is bigger than one and pushes the new tool onto the
     * stack.
     * E.g. if the current stack is MainMenu > RoundCrop and we set Sticker it will make
     * MainMenu > Sticker.
     */
    fun setToolById(toolId: String) {
        // An unknown id clears the stack down to the root instead.
        UiState.getPanelData(toolId)?.let {
            setTool(it)
        } ?: returnToGround()
    }

    /**
     * Select a new tool.
     * It will clear the current stack if it is bigger than one and pushes the new tool onto the
     * stack.
     * E.g. if the current stack is MainMenu > RoundCrop and we set Sticker it will make
     * MainMenu > Sticker.
     */
    fun setTool(newTool: PanelData) {
        val entry = currentEntry
        // Selecting the tool already on top only refreshes it and keeps the stack.
        if (entry.panelData != newTool) {
            // Read before clearing: true only when just the root was on the stack.
            val isEnteringGround = (toolStack.size == 1)
            // Removes from the top down to index 1, e.g. size 3 removes index 2 then 1, keeping
            // the root.
            for (i in toolStack.size - 1 downTo 1) {
                toolStack.removeAt(i).apply {
                    toolPanel.detach(false)
                }
            }
            toolStack.addTool(newTool)
            notifyToolStackChanged()
            notifyChanged(if (isEnteringGround) "UiStateMenu.ENTER_TOOL" else "UiStateMenu.LEAVE_TOOL")
        } else entry.toolPanel.refresh()
    }

    /**
     * Push a new tool by id.
     * It only pushes the new tool onto the stack.
     * E.g. if the current stack is MainMenu > RoundCrop and we send push Sticker it will make
     * MainMenu > RoundCrop > Sticker.
     */
    fun pushToolById(toolId: String) {
        UiState.getPanelData(toolId)?.let {
            pushTool(it)
        } ?: returnToGround()
    }

    /**
     * Push a new tool.
     * It only pushes the new tool onto the stack.
     * E.g. if the current stack is MainMenu > RoundCrop and we send push Sticker it will make
     * MainMenu > RoundCrop > Sticker.
     */
    fun pushTool(newTool: PanelData) {
        // Pushing the tool already on top adds no duplicate entry and asks for a refresh instead.
        if (newTool != currentEntry.panelData) {
            toolStack.addTool(newTool)
            notifyToolStackChanged()
            notifyChanged("UiStateMenu.ENTER_TOOL")
        } else {
            notifyChanged("UiStateMenu.REFRESH_PANEL")
        }
    }

    companion object {
        const val CANCEL_AND_LEAVE = "UiStateMenu.CANCEL_AND_LEAVE"
        const val ACCEPT_AND_LEAVE = "UiStateMenu.ACCEPT_AND_LEAVE"
    }

    /**
     * State to wrap a shown panel item
     */
    class MenuEntry(val panelData: PanelData, val toolPanel: AbstractToolPanel, private val historyLevel: Int) {
        /**
         * The history level the entry's tool builds on: that of the tool below it, so that a tool
         * opened from another one saves its changes one level higher.
         */
        fun getHistoryLevel(): Int = historyLevel
    }

    class ToolStack(private val stateHandler: StateHandler)
        : ArrayList<MenuEntry>() {

        /**
         * Returns false and leaves the stack unchanged when the panel cannot be created.
         */
        fun addTool(panelData: PanelData): Boolean {
            return panelData.createToolPanel(stateHandler)?.let {
                super.add(MenuEntry(panelData, it, maxOf(size - 1, 0)))
            } ?: run {
                Log.e("IMGLY", "Panel class not found, you may not have included the package")
                false
            }
        }

    }
}
