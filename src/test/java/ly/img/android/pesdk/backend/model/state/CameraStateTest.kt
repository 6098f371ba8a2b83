/*
 * Runs a picture capture through Camera with a CameraView.Listener that hands the work to
 * CameraState. The listener asks the state to take the picture and returns the URI the state
 * reports. The test checks that the default output is a temporary JPEG, that a user URI output is
 * written at that URI, and that the flash mode and camera facing set on one StateHandler are read
 * back by a new one.
 */
package ly.img.android.pesdk.backend.model.state

import android.app.Activity
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Looper
import androidx.lifecycle.LifecycleOwner
import app.license.AppContextHolder
import camera.CameraFacing
import camera.FlashMode
import java.io.File
import ly.img.android.acs.Camera
import ly.img.android.acs.CameraView
import ly.img.android.pesdk.backend.model.constant.OutputType
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CameraStateTest {
  private val activity = Robolectric.setupActivity(Activity::class.java)

  /**
   * Returns the URI passed to onPictureTaken, or null if it never arrives before the main looper
   * is idle.
   */
  private fun capture(state: CameraState): Uri? {
    var taken: Uri? = null
    val camera = Camera.getInstance(activity)
    camera.setCallback(object : Camera.Callback {
      override fun onCameraOpened(camera: Camera) {}
      override fun onCameraError(exception: Exception?) {}
      override fun onPictureTaken(uri: Uri?) { taken = uri }
    })
    // the screen's listener: the state picks the output, the camera writes it
    camera.takePicture(LifecycleOwner { throw UnsupportedOperationException() }, object : CameraView.Listener {
      override fun takePictureBlocking(): Uri? {
        var result: Uri? = null
        // The first callback leaves the result null. The second takes the state's capturedUri,
        // which is the location the settings chose.
        state.takePicture(activity, { result = null }, { result = state.capturedUri })
        return result
      }
    })
    // Runs the work posted to the main looper, so the picture callback has fired before taken is
    // read.
    shadowOf(Looper.getMainLooper()).idle()
    return taken
  }

  private fun isJpeg(uri: Uri): Boolean {
    // inJustDecodeBounds reads only the header, which is enough to get outMimeType without
    // decoding the pixels.
    val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    BitmapFactory.decodeFile(uri.path, options)
    return options.outMimeType == "image/jpeg"
  }

  @Test fun aPictureIsWrittenWhereTheSettingsSayAndTheChoicesPersist() {
    AppContextHolder.setContext(activity.application)
    val stateHandler = StateHandler(activity)
    val state = stateHandler.getOrCreate(CameraState::class.java)
    val settings = stateHandler.getOrCreate(CameraSettings::class.java)

    // With no output settings the picture goes to a temporary file with a .jpg name and JPEG
    // content.
    val temp = capture(state)!!
    assertTrue(temp.path!!.endsWith(".jpg") && isJpeg(temp))

    val file = File(activity.cacheDir, "user.jpg")
    settings.outputType = OutputType.USER_URI
    settings.outputUri = Uri.fromFile(file)
    assertEquals(Uri.fromFile(file), capture(state))
    assertTrue(isJpeg(Uri.fromFile(file)))

    assertEquals(FlashMode.AUTO, state.flashMode)
    state.setFlashMode(FlashMode.ON)
    state.setCameraFacing(CameraFacing.FRONT)
    // A new handler still sees the flash mode and facing, so these choices outlast the handler
    // that set them.
    val next = StateHandler(activity).getOrCreate(CameraState::class.java)
    assertEquals(FlashMode.ON, next.flashMode)
    assertEquals(CameraFacing.FRONT, next.cameraFacing)
  }
}
