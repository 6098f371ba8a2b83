package ly.img.android.pesdk.ui.model.data

import android.util.Log
import ly.img.android.pesdk.backend.model.config.AbstractAsset
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.panels.AbstractToolPanel
import java.lang.reflect.InvocationTargetException

/**
 * The registration of a tool panel under its tool id (see UiState.getConfigMapForPanel): the
 * panel is made for an editor from its (StateHandler) constructor when the tool is opened.
 */
class PanelData(id: String, val panelClass: Class<out AbstractToolPanel>) : AbstractAsset(id) {

    override fun getConfigType(): Class<*> = PanelData::class.java

    /**
     * @return a new panel of [panelClass], or null if the class or its constructor is missing.
     */
    fun createToolPanel(stateHandler: StateHandler): AbstractToolPanel? = try {
        panelClass.getConstructor(StateHandler::class.java).newInstance(stateHandler)
    } catch (e: NoSuchMethodException) {
        Log.e("PanelData", "$panelClass has no (StateHandler) constructor", e)
        null
    } catch (e: NoClassDefFoundError) {
        Log.e("PanelData", "$panelClass is not available", e)
        null
    } catch (e: InvocationTargetException) {
        throw RuntimeException("Creating the panel $panelClass failed", e.cause ?: e)
    }
}
