/*
 * Shows a live camera preview with a filter list and an intensity slider, takes or picks an image,
 * and either hands it to the photo editor or returns it to the caller as an export result.
 * onResume builds a CameraPreview and posts startCamera, which opens the camera once it is ready
 * and registers the activity as its callback; onPause stops the view and clears that callback.
 * Captured images arrive in onPictureTaken and gallery picks arrive in onActivityResult with
 * request code 1. Both go through handleImage, which stores the URI in LoadSettings and then
 * either starts the editor with request code 2 or calls onImagePicked. Filter taps and slider
 * moves write to FilterSettings, and an AutoHideTimer fades the slider out after 3000 ms without
 * input while the camera is active.
 */
package ly.img.android.pesdk.ui.activity

import permission.PermissionHelper
import ly.img.android.pesdk.utils.HideViewsListener
import result.ExportResult
import android.Manifest
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.util.Log
import android.util.Size
import android.view.View
import android.widget.TextView
import android.widget.Toast
import android.widget.ToggleButton
import androidx.camera.core.CameraSelector
import androidx.camera.core.Preview
import androidx.core.app.ActivityCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import app.license.AppContextHolder
import app.license.Feature
import app.license.ProductType
import app.license.StringResources
import ui.R
import common.R as CommonR
import ly.img.android.acs.Camera
import ly.img.android.acs.CameraPreview
import ly.img.android.acs.CameraView
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.filter.FilterAsset
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.CameraSettings
import ly.img.android.pesdk.backend.model.state.CameraState
import ly.img.android.pesdk.backend.model.state.FilterSettings
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.ProgressState
import ly.img.android.pesdk.ui.activity.widgets.buttons.ExpandToggleButton
import ly.img.android.pesdk.ui.activity.widgets.buttons.GalleryButton
import ly.img.android.pesdk.ui.activity.widgets.buttons.ShutterButton
import ly.img.android.pesdk.ui.adapter.DataSourceInterface
import ly.img.android.pesdk.ui.adapter.ItemListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigFilter
import ly.img.android.pesdk.ui.model.state.UiConfigTheme
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem
import ly.img.android.pesdk.ui.widgets.ExpandableView
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.ui.widgets.ImageSourceView
import ly.img.android.pesdk.ui.widgets.ConfirmOverlay
import ly.img.android.pesdk.ui.widgets.SeekSlider
import ly.img.android.pesdk.utils.AutoHideTimer
import ly.img.android.pesdk.utils.ThreadUtils
import camera.CameraFacing
import camera.FlashMode

open class CameraPreviewActivity : EditorActivity(), ItemListAdapter.ItemClickListener, CameraView.Listener, Camera.Callback, SeekSlider.OnSeekBarChangeListener {
    /**
     * Written back as the current thread's priority in onPause. The value 5 equals
     * Thread.NORM_PRIORITY.
     */
    private var threadPriority: Int = 5

    private lateinit var camera: Camera
    /**
     * Created without a callback. onCreate assigns onStateChangeCallback before the timer is first
     * restarted.
     */
    private var autoHideTimer: AutoHideTimer = AutoHideTimer(null)
    private var cameraView: CameraView? = null
    private var preview: CameraPreview? = null
    private var slider: SeekSlider? = null
    private var filterListView: HorizontalListView? = null
    private var switchCameraView: ImageSourceView? = null
    private var flashToggle: View? = null
    private var flashLabel: TextView? = null
    private var toggleButton: ToggleButton? = null

    /**
     * A dedicated AppState for the CameraActivity. Providing additional methods for camera specific features
     */
    private val cameraState: CameraState by lazy { stateHandler[CameraState::class] }
    private val filterSettings: FilterSettings by lazy { stateHandler[FilterSettings::class] }

    /**
     * Set true at the end of startCamera and false first thing in onPause. While it is false, an
     * expiring auto-hide timer leaves the slider as it is.
     */
    private var cameraActive = false

    /** The camera sets its own theme and layout in onCreate; the editor's screen is not built. */
    override fun initEditor() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme is applied before setContentView so the layout inflates with the theme from
        // UiConfigTheme.
        setTheme(stateHandler.getSettings(UiConfigTheme::class.java).theme)
        setContentView(R.layout.activity_camera_preview)

        // Pads the root view by the height of the bottom system bar
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.rootView)) { view, windowInsets ->
            val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
            // Only the bottom inset is applied. Returning CONSUMED keeps the insets from being
            // dispatched to the children of the root view.
            view.setPadding(0, 0, 0, insets.bottom)
            WindowInsetsCompat.CONSUMED
        }
        camera = Camera.getInstance(this)


        // Must run before the slider and filter list setup below, because it assigns
        // filterListView and expandableView.
        initViews()


        autoHideTimer.onStateChangeCallback = {
            if (cameraActive) {
                fadeSlider(false, false)
            }
        }

        // The slider covers 0 to 1 in 255 steps. Its value and snap point start at the current
        // filter's maxIntensity, and its neutral start point starts at that filter's intensity.
        this.slider = findViewById<SeekSlider>(R.id.slider)?.apply {
            setRange(0f, 1f)
            setSteps(255)
            val currentValue = filterSettings.filter.maxIntensity
            value = currentValue
            snapValue = currentValue
            neutralStartPoint = filterSettings.filter.intensity
            setOnSeekBarChangeListener(this@CameraPreviewActivity)
        }

        // Without the FILTER feature the list is hidden and gets no adapter, so onItemClick is
        // never reached from it.
        if (!ProductType.PESDK.hasFeature(Feature.FILTER)) {
            filterListView?.visibility = View.GONE
        } else {
            val itemAdapter = ItemListAdapter().apply {
                val filterList = stateHandler.getSettings(UiConfigFilter::class.java).provideDataSource()
                setData(filterList)
                setOnItemClickListener(this@CameraPreviewActivity)
                // Selects the list entry whose id matches the filter already held in
                // FilterSettings, so the list reflects state that survives from earlier sessions.
                setSelection(filterList.findById(filterSettings.filter.id))
            }
            filterListView?.adapter = itemAdapter
        }

        try {
            // CameraSettings is reset on every creation. A failure is only printed, and creation
            // continues.
            stateHandler.getOrCreate(CameraSettings::class.java).reset()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun initViews() {
        // The hard casts throw if a view is missing from the layout or has a different type. Only
        // toggleButton uses a safe cast, and it starts out invisible.
        val shutterButton = findViewById<View>(R.id.shutterButton) as ShutterButton
        val galleryButton = findViewById<View>(R.id.galleryButton) as GalleryButton
        val switchCameraButton = findViewById<View>(R.id.switchCameraButton) as ImageSourceView
        cameraView = findViewById<View>(R.id.cameraView) as CameraView
        flashToggle = findViewById(R.id.flashToggle)
        switchCameraView = findViewById<View>(R.id.switchCameraView) as ImageSourceView
        flashLabel = findViewById<View>(R.id.flashLabel) as TextView
        toggleButton = (findViewById<View>(R.id.toggleButton) as? ToggleButton)?.apply {
            visibility = View.INVISIBLE
        }
        filterListView = findViewById<View>(R.id.filterListView) as HorizontalListView
        expandableView = findViewById<View>(R.id.expandableView) as ExpandableView
        val expandToggleButton = findViewById<View>(R.id.expandToggleButton) as ExpandToggleButton

        shutterButton.setOnClickListener(this::onTakePicture)
        switchCameraButton.setOnClickListener(this::onSwitchCamera)
        flashToggle?.setOnClickListener(this::onToggleFlashLight)
        galleryButton.setOnClickListener { openGallery(it as GalleryButton) }
        // Expanding shows the slider only when the current filter is a color filter. Collapsing
        // always fades it out.
        expandToggleButton.setOnCheckedChangeListener { buttonView, isChecked ->
            setExpanded(buttonView as ExpandToggleButton, isChecked)
            val state = filterSettings
            fadeSlider(state.filter.isColorFilter && isChecked, false)
        }
        switchCameraButton.setImageSource(ImageSource.create(R.drawable.switch_camera_button))
        this.switchCameraView?.setImageSource(ImageSource.create(R.drawable.switch_camera_view))
    }

    /**
     * handleImage is reached from both capture and gallery pick. For example, when
     * doOpenEditorAfterCapture is true, the editor starts with a dump of the current settings and
     * its result comes back through onActivityResult with code 2. Otherwise the same URI is passed
     * as both arguments of onImagePicked.
     */
    private fun handleImage(uri: Uri?) {
        val stateHandler = stateHandler
        stateHandler[LoadSettings::class].source = uri
        if (stateHandler[CameraSettings::class].doOpenEditorAfterCapture) {
            val settingsList = stateHandler.createSettingsListDump()
            val builder = PhotoEditorBuilder(this)
            builder.setSettingsList(settingsList)
            // 2: request code of the editor
            builder.startActivityForResult(this, 2)
        } else {
            onImagePicked(uri, uri)
        }
    }

    /**
     * Returns the mode the camera reports after the change, which may be null. onToggleFlashLight
     * stores OFF in that case.
     */
    private fun applyFlashMode(flashMode: FlashMode): FlashMode? {
        return camera.changeFlashMode(flashMode)
    }

    /**
     * Animates alpha from its current value to 1 or 0, and HideViewsListener is attached to the
     * animation. Showing also restarts the 3000 ms auto-hide timer. A true fastAnim adds a 300 ms
     * start delay, but every call in this class passes false.
     */
    private fun fadeSlider(showHide: Boolean, fastAnim: Boolean) {
        val slider = slider ?: return
        AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(slider, "alpha", slider.alpha, if (showHide) 1f else 0f)
            )
            if (showHide) {
                autoHideTimer.restart(3000)
            }

            addListener(HideViewsListener(slider))
            if (fastAnim) startDelay = 300L

            start()
        }
    }

    /**
     * ObjectAnimator drives these properties by name, so SeekSlider must keep setters matching
     * "neutralStartPoint" and "value", or the animation has no effect.
     */
    private fun animateSliderPoints(newVal: Float, newStart: Float) {
        val slider = slider ?: return
        AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(slider, "neutralStartPoint", slider.neutralStartPoint, newStart),
                ObjectAnimator.ofFloat(slider, "value", slider.value, newVal)
            )
            start()
        }
    }


    /**
     * Shows a toast if a rationale for the storage permission should be shown; otherwise
     * shows a ConfirmOverlay, which can lead the user to the app's detail system settings.
     */
    override fun requestStoragePermission() {
        // The toast path only informs the user. The overlay path opens this app's system details
        // page, and only if the user accepts.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(this, getString(CommonR.string.permission_rationale_toast), Toast.LENGTH_LONG).show()
        } else {
            ConfirmOverlay(this).setOnResultListener { isAccepted ->
                if (isAccepted) startActivity(Intent().apply {
                    action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    data = Uri.fromParts("package", packageName, null)
                })
            }.showWithTexts(
                findViewById<View>(R.id.rootView),
                getString(CommonR.string.permission_dialog_title),
                getString(CommonR.string.permission_dialog_message),
                getString(CommonR.string.permission_dialog_confirm),
                getString(CommonR.string.permission_dialog_cancel)
            )
        }
    }

    /**
     * Assigned in initViews and used by setExpanded.
     */
    private var expandableView: ExpandableView? = null

    /**
     * The filter-panel-opened notification is sent after expanding, and the closed notification is
     * sent before collapsing. The button argument is not used here.
     */
    open fun setExpanded(button: ExpandToggleButton?, rollIn: Boolean) {
        if (rollIn) {
            expandableView?.expand()
            cameraState.notifyFilterPanelOpened()
        } else {
            cameraState.notifyFilterPanelClosed()
            expandableView?.collapse()
        }
    }

    /**
     * Processes the saving of the captured or picked image
     *
     * If you want to use the CameraActivity just for capturing the image but not using the default
     * export process, than overwrite this method, but don't call super.
     */
    open fun onImagePicked(dest: Uri?, sourceUri: Uri?) {

        ThreadUtils.getInstance().addTask(object : ThreadUtils.BackgroundTask("OnResultSaving") {
            override fun run() {
                // The settings dump is built on a background thread. Setting the result and
                // finishing happen on the UI thread.
                // dest is stored as sourceUri and sourceUri as resultUri. handleImage passes
                // the same URI for both.
                val result = ExportResult.Builder(ExportResult.Status.EXPORT_DONE, sourceUri).apply {
                    setProduct(ProductType.PESDK)
                    setSettingsList(stateHandler.createSettingsListDump())
                    setSourceUri(dest)
                }
                runOnUiThread {
                    // The export progress is finished before the result is set and the activity
                    // closes.
                    stateHandler.getOrCreate(ProgressState::class.java).finishExport()


                    this@CameraPreviewActivity.setResult(Activity.RESULT_OK, result.toIntent())
                    finish()
                }
            }
        })

    }


    /**
     * Opens the app's default photoroll.
     */
    open fun openGallery(v: GalleryButton?) {
        // ACTION_PICK on the external images collection, with EXTRA_MIME_TYPES also limiting the
        // choice to images. The result comes back as request code 1.
        val intent = Intent(Intent.ACTION_PICK)
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        intent.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/*"))
        try {
            // 1: request code of the gallery picker
            startActivityForResult(intent, 1)
            // Sent only if an activity accepted the intent. A missing gallery app shows a toast
            // instead.
            cameraState.notifyPhotoRollOpened()
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(AppContextHolder.getAppContext(), R.string.no_gallery_app, Toast.LENGTH_LONG).show()
        }

    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The caller receives RESULT_CANCELED when leaving with back.
        setResult(Activity.RESULT_CANCELED)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Only the camera view is redrawn on a configuration change. The camera itself is not
        // restarted here.
        cameraView?.invalidate()
    }

    override fun onItemClick(dsi: DataSourceInterface?) {
        // The cast lets null through, which onFilterItemClicked ignores. Any other item type
        // throws.
        val item = dsi as AbstractIdItem?
        onFilterItemClicked(item)
    }

    /**
     * Returns early if the item or its FilterAsset is null. For example, when the new asset's
     * maxIntensity equals the current filter's maxIntensity, only the neutral start point jumps.
     * Otherwise the intensity is set to the new maximum and both slider points are animated there.
     * The slider is then shown only for color filters.
     */
    open fun onFilterItemClicked(item: AbstractIdItem?) {
        if (item == null) return
        val configMap = stateHandler.getSettings(AssetConfig::class.java).getConfigMap(FilterAsset::class.java)
        val filterAsset = item.getAsset(configMap) as FilterAsset? ?: return
        val filterState = filterSettings.filter
        val newValue = filterAsset.maxIntensity

        slider?.snapValue = newValue

        if (newValue == filterState.maxIntensity) {
            slider?.neutralStartPoint = filterAsset.intensity
        } else {
            slider?.snapValue = newValue
            filterSettings.setIntensity(newValue)
            animateSliderPoints(newValue, filterAsset.intensity)
        }

        filterSettings.filter = filterAsset
        // The list scrolls to the tapped item so it stays visible after selection.
        filterListView?.scrollTo(item)

        fadeSlider(filterAsset.isColorFilter, false)
        autoHideTimer.restart(3000)
    }

    override fun onPause() {
        // Cleared before stopping, so a timer that fires during the pause no longer fades the
        // slider.
        this.cameraActive = false
        this.cameraView?.apply {
            stop()
            // The camera callback is cleared only when cameraView exists, matching where
            // startCamera sets it.
            camera.setCallback(null)
        }
        Thread.currentThread().priority = this.threadPriority
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // A new CameraPreview is built on each resume, and startCamera hands it to the view.
        preview = CameraPreview(this)


        cameraView?.let {
            // Posting defers the start until the view has been laid out, so the logged width and
            // height are the view's laid-out size. The front camera is used only when the stored
            // facing is FRONT.
            it.post {
                this@CameraPreviewActivity.startCamera(
                    if (cameraState.cameraFacing == CameraFacing.FRONT) CameraSelector.DEFAULT_FRONT_CAMERA
                    else CameraSelector.DEFAULT_BACK_CAMERA
                )
            }
        }
    }

    /**
     * Returns without effect if preview or cameraView is null. camera.open waits for doWhenReady,
     * while the lines after it run at once: the view gets the preview, the stored flash mode is
     * applied, the activity becomes the callback and the preview starts.
     */
    fun startCamera(cameraSelector: CameraSelector) {
        val preview = preview ?: return
        val cameraView = cameraView ?: return
        Log.i("CameraActivity", "onResume: " + Size(cameraView.width, cameraView.height))
        camera.doWhenReady {
            camera.open(
                this,
                Preview.Builder()
                    .setTargetAspectRatio(1)
                    .build().also {
                        // The built Preview use case is also given to the CameraPreview, which the
                        // view receives below.
                        preview.setCameraConfig(it)
                    },
                cameraSelector
            )
        }
        cameraView.setPreview(preview)
        applyFlashMode(cameraState.flashMode)
        cameraActive = true
        camera.setCallback(this)
        cameraView.startPreview()
    }

    override fun onPictureTaken(uri: Uri?) {
        cameraState.notifyPictureTaken()
        // The notification is sent before the image is routed to the editor or the result.
        handleImage(uri)
    }

    override fun onSeekEnd(bar: SeekSlider, currentValue: Float) {

    }

    override fun onSeekChanged(bar: SeekSlider, currentValue: Float) {
        val filterSettings = filterSettings
        // Each slider move writes the intensity straight to FilterSettings and restarts the
        // auto-hide timer, so the slider stays visible while it is dragged.
        filterSettings.setIntensity(currentValue)
        autoHideTimer.restart(3000)
    }

    override fun onCameraOpened(camera: Camera) {
        // Posted to the UI thread through flashToggle. The label reads the activity's camera
        // field, not the parameter, and a null or unknown mode shows the "off" text.
        flashToggle?.post {
            flashLabel?.text = when (this.camera.flashMode) {
                FlashMode.AUTO -> resources.getString(R.string.flash_mode_auto)
                FlashMode.ON -> resources.getString(R.string.flash_mode_on)
                FlashMode.OFF -> resources.getString(R.string.flash_mode_off)
                else -> resources.getString(R.string.flash_mode_off)
            }
        }
    }



    override fun onCameraError(exception: Exception?) {
        // Camera errors are only printed and are not shown to the user.
        exception?.printStackTrace()
    }

    // =============================================================================================
    // Camera Specific
    // =============================================================================================
    override fun takePictureBlocking(): Uri? {
        // The holder is reset first. The first callback of takePicture stores null, and the second
        // stores the state's captured URI; the method returns whatever the holder yields.
        val uriHolder = ThreadUtils.ResultHolder<Uri>()
        uriHolder.reset()
        cameraState.takePicture(this, { uriHolder.result = null }, { uriHolder.result = cameraState.capturedUri })
        return uriHolder.result
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 1: gallery picker, 2: editor
        if (requestCode == 1) {
            // A null intent on the gallery request returns before either branch, after sending
            // notifyPhotoRollCanceled.
            if (data == null) {
                cameraState.notifyPhotoRollCanceled()
                return
            }
            if (resultCode == Activity.RESULT_OK) {

                val dataUri = data.data

                val imageSource = dataUri.let { ImageSource.create(it) }
                // An unsupported image shows a toast and counts as a cancelled pick.
                if (imageSource.isSupportedImage) {
                    handleImage(data.data)
                } else {

                    Toast.makeText(AppContextHolder.getAppContext(), StringResources.unsupported_image, Toast.LENGTH_LONG).show()
                    cameraState.notifyPhotoRollCanceled()
                }
            } else {
                cameraState.notifyPhotoRollCanceled()
            }
        } else if (requestCode == 2) {
            // The editor's result code and data are passed on unchanged to this activity's caller,
            // and the camera screen closes.
            setResult(resultCode, data)
            finish()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Permission results are forwarded so PermissionHelper can complete its pending requests.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    public override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            // The fullscreen flags are reapplied each time the window regains focus.
            cameraView?.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_FULLSCREEN
        }
    }

    open fun onSwitchCamera(view: View?) {
        val actualState = cameraState
        // BACK and FRONT swap, and any other value becomes FRONT. For example, BACK is stored as
        // FRONT, and startCamera then gets DEFAULT_FRONT_CAMERA. The camera is started again
        // directly, without passing through onPause.
        val nextState = when (cameraState.cameraFacing) {
            CameraFacing.FRONT -> CameraFacing.BACK
            CameraFacing.BACK -> CameraFacing.FRONT
            else -> CameraFacing.FRONT
        }
        actualState.setCameraFacing(nextState)
        when (cameraState.cameraFacing) {
            CameraFacing.FRONT -> startCamera(CameraSelector.DEFAULT_FRONT_CAMERA)
            CameraFacing.BACK -> startCamera(CameraSelector.DEFAULT_BACK_CAMERA)
            else -> startCamera(CameraSelector.DEFAULT_FRONT_CAMERA)
        }
    }

    open fun onToggleFlashLight(view: View?) {
        val newFlashMode: FlashMode?
        when (camera.flashMode) {
            FlashMode.AUTO -> newFlashMode = applyFlashMode(FlashMode.OFF)
            FlashMode.ON -> newFlashMode = applyFlashMode(FlashMode.AUTO)
            FlashMode.OFF -> newFlashMode = applyFlashMode(FlashMode.ON)
            else -> newFlashMode = applyFlashMode(FlashMode.ON)
        }

        cameraState.setFlashMode(newFlashMode ?: FlashMode.OFF)
    }

    open fun onTakePicture(view: View?) {
        // The notification comes before the capture. The activity is passed as the callback, so
        // the image arrives in onPictureTaken.
        cameraState.notifyPictureTake()
        camera.takePicture(this, this)
    }

    companion object {
        /** The camera state of [activity]'s state handler. */
        @JvmStatic
        fun cameraStateOf(activity: CameraPreviewActivity): CameraState = activity.cameraState
    }
}
