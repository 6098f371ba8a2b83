/*
 * Checks that a settings list attached to an editor intent survives parceling and still yields a
 * working editor state. A PhotoEditorSettingsList is given a load source and set on an
 * ImgLyIntent. The intent is then written to a Parcel and read back. The received list seeds a new
 * StateHandler, and the test asserts its product, its load source and the concrete type of its
 * save settings.
 */
package ly.img.android.pesdk.ui.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Parcel
import app.license.ProductType
import ly.img.android.pesdk.PhotoEditorSettingsList
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.PhotoEditorSaveSettings
import ly.img.android.pesdk.backend.model.state.SaveSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ImgLyIntentTest {

    @Test
    fun settingsListReachesTheEditorThroughTheIntent() {
        // ImgLyIntent needs a calling activity, so Robolectric builds one and runs it through its
        // lifecycle setup.
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        val source = Uri.parse("file:///sample.png")
        val settingsList = PhotoEditorSettingsList()
        settingsList.getSettings(LoadSettings::class.java).source = source
        val builder = ImgLyIntent(caller, PhotoEditorActivityStandIn::class.java)
        builder.setSettingsList(settingsList)

        // The intent travels through a parcel, as it does between two activities.
        val parcel = Parcel.obtain()
        builder.intent.writeToParcel(parcel, 0)
        // Writing leaves the parcel's position at the end of the data, so it must be rewound to 0
        // before createFromParcel reads from it.
        parcel.setDataPosition(0)
        val received = ImgLyIntent.fromIntent(Intent.CREATOR.createFromParcel(parcel)).settingsList!!
        parcel.recycle()

        // The StateHandler is built from the received list, not from the original, so every
        // assertion below checks what crossed the parcel.
        val handler = StateHandler(RuntimeEnvironment.getApplication(), received)
        assertEquals(ProductType.PESDK, handler.product)
        assertEquals(source, handler[LoadSettings::class].source)
        // A photo settings list is expected to hold the photo-specific subclass under the
        // SaveSettings key, not the base class.
        assertTrue(handler[SaveSettings::class] is PhotoEditorSaveSettings)
    }

    class PhotoEditorActivityStandIn : Activity()
}
