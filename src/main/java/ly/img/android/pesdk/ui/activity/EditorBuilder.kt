/*
 * Builds the launch intent for an editor activity, and withSettingsList returns the builder so
 * calls can be chained.
 */
package ly.img.android.pesdk.ui.activity

import android.app.Activity
import ly.img.android.pesdk.backend.model.state.manager.SettingsList

open class EditorBuilder(activity: Activity, activityClass: Class<out Activity>) : ImgLyIntent(activity, activityClass) {

    companion object {
        private val defaultActivityClass: Class<out Activity> = EditorActivity::class.java
    }

    open fun withSettingsList(settingsList: SettingsList): EditorBuilder {
        // Stores the list through the ImgLyIntent setter.
        super.setSettingsList(settingsList)
        return this
    }
}
