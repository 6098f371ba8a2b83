package ly.img.android.pesdk.ui.model.data

import androidx.annotation.StringRes
import app.license.AppContextHolder
import ly.img.android.pesdk.backend.model.config.AbstractAsset

/**
 * The title bar text of a tool, registered under the tool id (see UiState.getConfigMapForTitle).
 */
class TitleData(id: String, @StringRes private val nameRes: Int) : AbstractAsset(id) {

    val name: String
        get() = AppContextHolder.getAppContext().getString(nameRes)

    override fun getConfigType(): Class<*> = TitleData::class.java
}
