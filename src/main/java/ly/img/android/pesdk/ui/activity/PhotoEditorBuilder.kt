package ly.img.android.pesdk.ui.activity

import android.app.Activity

/**
 * Starts the photo editor ([PhotoEditorActivity]).
 */
open class PhotoEditorBuilder(activity: Activity) : EditorBuilder(activity, PhotoEditorActivity::class.java)
