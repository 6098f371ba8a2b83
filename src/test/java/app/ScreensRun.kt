package app

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (see the README): runs the app from its launcher under Robolectric, opens each of
 * the launcher's entries and writes a PNG of every screen it reaches to target/screens/.
 * Not part of the test run (its name matches no test pattern): `mvn -B test -Dtest=ScreensRun`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScreensRun {

    private val out = File("target/screens").apply { mkdirs() }

    @Test
    fun openEveryScreen() {
        ly.img.android.pesdk.ui.panels.EditorScreen.registerSampleVideoTrack()
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        save("launcher", launcher)
        for ((name, button) in listOf(
            "photo_editor" to jp.forkiz.app.R.id.launcherPhotoEditor,
            "video_editor" to jp.forkiz.app.R.id.launcherVideoEditor,
            "camera" to jp.forkiz.app.R.id.launcherCamera
        )) {
            try {
                launcher.findViewById<android.view.View>(button).performClick()
                val intent = shadowOf(launcher).nextStartedActivity
                open(name, intent)
            } catch (e: Throwable) {
                println("screen $name failed: $e")
                e.printStackTrace(System.out)
            }
        }
    }

    private fun open(name: String, intent: Intent) {
        val activityClass = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        val controller = Robolectric.buildActivity(activityClass, intent).setup()
        shadowOf(Looper.getMainLooper()).idle()
        save(name, controller.get())
        controller.pause().stop().destroy()
    }

    private fun save(name: String, activity: Activity) {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File(out, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("opened screen $name (${activity.javaClass.name}) -> target/screens/$name.png")
    }
}
