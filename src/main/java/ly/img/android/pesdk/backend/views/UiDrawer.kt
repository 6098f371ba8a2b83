/*
 * Lets a view draw its UI on a Canvas through onDrawUI, and tells through willDrawUi whether it
 * will.
 */
package ly.img.android.pesdk.backend.views

import android.graphics.Canvas

interface UiDrawer {
    fun onDrawUI(canvas: Canvas)

    val willDrawUi: Boolean
}
