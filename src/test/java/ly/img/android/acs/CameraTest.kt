/*
 * Exercises the camera wrapper against the CameraX classes on the test classpath. It covers taking
 * pictures into a file and recovering after a capture with no output Uri. It also covers mapping
 * flash modes onto the capture use case and turning a tap on FocusRectView into a focus metering
 * point. Results are read after idling the main looper. Private fields, such as the provider's
 * bound list and the controller's camera, are read by reflection.
 */
package ly.img.android.acs

import android.graphics.BitmapFactory
import android.graphics.RectF
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.camera.core.Camera as DeviceCamera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.Preview
import androidx.camera.core.UseCase
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.lifecycle.LifecycleOwner
import app.license.AppContextHolder
import camera.FlashMode
import java.io.File
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CameraTest {
  /**
   * Asking this owner for its lifecycle throws, so these tests pass only where the calls made
   * never read it.
   */
  private val owner = LifecycleOwner { throw UnsupportedOperationException() }
  private val context = RuntimeEnvironment.getApplication()

  @Before fun setUp() {
    // The global context holder is set before each test, ahead of any Camera.getInstance call.
    AppContextHolder.setContext(context)
  }

  /**
   * Returns the use cases currently bound, read from the provider's private bound field.
   */
  private fun boundUseCases(): List<UseCase> {
    val field = ProcessCameraProvider::class.java.getDeclaredField("bound")
    field.isAccessible = true
    @Suppress("UNCHECKED_CAST")
    return field.get(ProcessCameraProvider.getInstance(context).get()) as List<UseCase>
  }

  @Test fun takingAPictureWritesTheJpegAndReportsItsUri() {
    val camera = Camera.getInstance(context)
    val file = File(context.cacheDir, "capture.jpg")
    var taken: Uri? = null
    var error: Exception? = null
    camera.setCallback(object : Camera.Callback {
      override fun onCameraOpened(camera: Camera) {}
      override fun onCameraError(exception: Exception?) { error = exception }
      override fun onPictureTaken(uri: Uri?) { taken = uri }
    })
    camera.takePicture(owner, object : CameraView.Listener {
      // The listener supplies the output Uri that the capture is written to.
      override fun takePictureBlocking(): Uri? = Uri.fromFile(file)
    })
    shadowOf(Looper.getMainLooper()).idle()

    assertNull(error)
    assertEquals(Uri.fromFile(file), taken)
    val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    BitmapFactory.decodeFile(file.path, options)
    assertEquals("image/jpeg", options.outMimeType)
    // Once the picture is saved, no use case stays bound.
    assertTrue(boundUseCases().isEmpty())
  }

  @Test fun aPictureIsTakenAfterACaptureThatGotNoOutputUri() {
    val camera = Camera.getInstance(context)
    val file = File(context.cacheDir, "after-failed.jpg")
    var taken: Uri? = null
    camera.setCallback(object : Camera.Callback {
      override fun onCameraOpened(camera: Camera) {}
      override fun onCameraError(exception: Exception?) {}
      override fun onPictureTaken(uri: Uri?) { taken = uri }
    })
    camera.takePicture(owner, object : CameraView.Listener {
      override fun takePictureBlocking(): Uri? = null
    })
    shadowOf(Looper.getMainLooper()).idle()
    // A capture with no output Uri reports no picture, and the next capture still succeeds.
    assertNull(taken)

    camera.takePicture(owner, object : CameraView.Listener {
      override fun takePictureBlocking(): Uri? = Uri.fromFile(file)
    })
    shadowOf(Looper.getMainLooper()).idle()
    assertEquals(Uri.fromFile(file), taken)
    assertTrue(file.length() > 0)
  }

  @Test fun flashModesMapToTheCaptureFlashModes() {
    val camera = Camera.getInstance(context)
    val file = File(context.cacheDir, "flash.jpg")
    val listener = object : CameraView.Listener {
      override fun takePictureBlocking(): Uri? = Uri.fromFile(file)
    }
    // Each mode must match the ImageCapture constants FLASH_MODE_AUTO 0, FLASH_MODE_ON 1 and
    // FLASH_MODE_OFF 2.
    for ((mode, captureMode) in listOf(FlashMode.AUTO to 0, FlashMode.ON to 1, FlashMode.OFF to 2)) {
      assertEquals(mode, camera.changeFlashMode(mode))
      camera.takePicture(owner, listener)
      // the first task binds the capture use case and takes the picture; the next reports it saved
      shadowOf(Looper.getMainLooper()).runOneTask()
      val capture = boundUseCases().single() as ImageCapture
      assertEquals(captureMode, capture.flashMode)
      // Idling finishes the save, so the next round starts with nothing bound.
      shadowOf(Looper.getMainLooper()).idle()
    }
  }

  @Test fun aTapBecomesTheMeteringPointOfTheFocusAction() {
    val controller = CameraController.getOrCreate(context)
    // Binding a preview with the back camera gives the controller a camera to focus.
    controller.bindUseCases(owner, Preview.Builder().build(), CameraSelector.DEFAULT_BACK_CAMERA)
    shadowOf(Looper.getMainLooper()).idle()

    val view = FocusRectView(context, null)
    view.measure(
        View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY)
    )
    view.layout(0, 0, 1000, 2000)
    val time = SystemClock.uptimeMillis()
    // A tap at (250, 1500) in a 1000 x 2000 view gives 250 / 1000 = 0.25 across and 1500 / 2000 =
    // 0.75 down.
    view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 250f, 1500f, 0))
    shadowOf(Looper.getMainLooper()).idle()

    val field = CameraController::class.java.getDeclaredField("cameraControl")
    field.isAccessible = true
    // The focus action recorded on the bound camera holds exactly one AF metering point.
    val point = (field.get(controller) as DeviceCamera).focusAction!!.meteringPointsAf.single()
    assertEquals(0.25f, point.x, 1e-6f)
    assertEquals(0.75f, point.y, 1e-6f)
    assertEquals(0.15f, point.size, 1e-6f)

    // the ring keeps its own rect while it is drawn: taking rects from the pool does not move it
    val ringField = FocusRectView::class.java.getDeclaredField("focusRect")
    ringField.isAccessible = true
    val ring = ringField.get(view) as MultiRect
    // A copy of the ring rect, taken before two rects are drawn from the pool.
    val expected = RectF(ring)
    MultiRect.obtain(0, 0, 1, 1)
    MultiRect.obtain(0, 0, 1, 1)
    assertEquals(expected, RectF(ringField.get(view) as MultiRect))
  }
}
