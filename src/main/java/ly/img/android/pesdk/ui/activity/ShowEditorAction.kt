/*
 * Wraps the editor activity's storage permission request as a callable action.
 */
package ly.img.android.pesdk.ui.activity

internal class ShowEditorAction(private val activity: EditorActivity) : () -> Unit {

    override fun invoke() = activity.requestStoragePermission()
}
