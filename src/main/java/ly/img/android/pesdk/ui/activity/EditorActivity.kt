/*
 * Hosts the photo and video editor screen: it builds the editor from a shared StateHandler, opens
 * a queue of start tools, and handles closing, export and results. On create, the state handler is
 * set up first, then the screen orientation, then the layout and the listener. On export,
 * setupOrientationTask queues exportTask, which runs saveSettings on a worker. saveSettings
 * decides whether a render is needed and either returns the unchanged source through
 * startResultSaving or goes through prepareExport and performExport. Every finish path sends an
 * ExportResult through sendResult, either as a broadcast or as the activity result.
 */
package ly.img.android.pesdk.ui.activity

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.Toast
import androidx.core.app.ActivityCompat
import export.ExportStarter
import app.license.Feature
import app.license.ProductType
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.ProgressState
import ly.img.android.pesdk.backend.model.state.SaveSettings
import ly.img.android.pesdk.backend.model.state.SmartStickerConfig
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.rox.RoxSaveOperation
import ly.img.android.pesdk.ui.model.state.UIConfigScreenOrientation
import ly.img.android.pesdk.ui.model.state.UiConfigAspect
import ly.img.android.pesdk.ui.model.state.UiConfigComposition
import ly.img.android.pesdk.ui.model.state.UiConfigMainMenu
import ly.img.android.pesdk.ui.model.state.UiConfigTheme
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.widgets.ConfirmOverlay
import ly.img.android.pesdk.ui.widgets.ImgLyPopupHint
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.TimeUtils
import export.ExportMode
import permission.PermissionHelper
import resources.ResourceIds
import resources.ResourceLayouts
import resources.ResourceStrings
import result.ExportResult
import result.FeatureCheck
import java.util.concurrent.TimeUnit

/**
 * Subclasses can change the layout and override the open hooks; most methods read their
 * configuration from the inherited stateHandler.
 */
open class EditorActivity : ImgLyActivity() {
    /**
     * Set in initEditor; the anchor for every overlay and popup, so any dialog shown before
     * initEditor would fail on the uninitialized property.
     */
    private lateinit var rootView: View
    private lateinit var menuState: UiStateMenu
    protected open val layoutResId: Int = ResourceLayouts.editor
    /**
     * Position of the next tool in menuItems that showNextMenu will push; it only grows.
     */
    private var menuIndex = 0

    // Tools that are opened one after another by showNextMenu()
    private val menuItems by lazy {
        // Built on first access from the state at that moment, in the order trim, transform,
        // initial tool. For example, ForceTrim.ALWAYS, SHOW_TOOL_ALWAYS and initial tool "x" give
        // [imgly_tool_trim, transform tool, x].
        val menuItems = ArrayList<String>()
        try {
            // The trim step is skipped when the product lacks the trim feature or its classes are
            // not on the classpath, because NoClassDefFoundError is caught.
            if (stateHandler.supportsProductFeature(Feature.TRIM)) {
                val trimToolId: String? by lazy { "imgly_tool_trim" }
                val trimSettings = stateHandler[TrimSettings::class]
                when (trimSettings.forceTrimMode) {
                    TrimSettings.ForceTrim.ALWAYS -> trimToolId?.let { tool ->
                        menuItems.add(tool)
                    }
                    TrimSettings.ForceTrim.IF_NEEDED -> trimToolId?.takeIf {
                        // IF_NEEDED adds trim only when the video is strictly longer than
                        // maximumLength; an equal length adds nothing.
                        stateHandler[VideoState::class].duration > trimSettings.maximumLength
                    }?.let { tool ->
                        menuItems.add(tool)
                    }
                    else -> { }
                }
            }
        } catch (e: NoClassDefFoundError) {
        }

        try {
            if (stateHandler.supportsProductFeature(Feature.TRANSFORM)) {
                val aspectSettings = stateHandler[UiConfigAspect::class]
                if (aspectSettings.toolShowMode == UiConfigAspect.ToolShowMode.SHOW_TOOL_ALWAYS) {
                    menuItems.add(UiConfigMainMenu.transformToolId)
                } else if (aspectSettings.toolShowMode == UiConfigAspect.ToolShowMode.SHOW_TOOL_WHEN_CROP_UNMATCHED) {
                    // With SHOW_TOOL_WHEN_CROP_UNMATCHED, the transform tool is added only when
                    // TransformSettings reports a changed aspect.
                    if (stateHandler.getStateModel(TransformSettings::class.java).aspectChanged) {
                        menuItems.add(UiConfigMainMenu.transformToolId)
                    }
                }
            }
        } catch (e: NoClassDefFoundError) {
        }

        stateHandler[UiConfigMainMenu::class].initialTool?.let { tool ->
            menuItems.add(tool)
        }
        menuItems
    }
    /**
     * Runs saveSettings off the main thread once setupOrientationTask adds it to the worker.
     */
    private var exportTask: ThreadUtils.BackgroundTask =
        object : ThreadUtils.BackgroundTask("startExport${System.identityHashCode(null)}") {
            override fun run() {
                saveSettings(stateHandler)
            }
        }

    /**
     * Sets the theme before setContentView so the inflated layout uses it, then falls back to the
     * window decor view when the layout has no editor root view.
     */
    open fun initEditor() {
        val screenConfig = stateHandler[UiConfigTheme::class]
        setTheme(screenConfig.theme)
        stateHandler[LayerListSettings::class].applyThemeBackgroundColor()
        setContentView(layoutResId)
        rootView = findViewById<View>(ResourceIds.editorRoot) ?: window.decorView
        menuState = stateHandler[UiStateMenu::class]
        // Registers this activity for state events; onDestroy removes it again.
        stateHandler.registerListener(this)
    }

    protected open fun disableMenu() {
        menuState.setEnabled(false)
    }

    protected open fun enableMenu() {
        menuState.setEnabled(true)
    }

    /**
     * Asks for confirmation only when the config requests a close dialog and hasChanges reports
     * changes; the argument is 1 in single-tool mode and 0 otherwise. The message names video for
     * VESDK and photo for other editors, and only a confirmed dialog cancels.
     */
    protected open fun onDone() {
        with(stateHandler) {
            val menuConfig = get(UiConfigMainMenu::class)
            if (menuConfig.showConfirmCloseDialog && hasChanges(if (menuConfig.isSingleToolMode) 1 else 0)) {
                val handler = ConfirmOverlay(this@EditorActivity)
                    .setOnResultListener { hasUserConfirmed ->
                        if (hasUserConfirmed) {
                            cancelEditing()
                        }
                    }
                handler.showWithTexts(
                    rootView,
                    message = getString(
                        if (editorType == ProductType.VESDK)
                            ResourceStrings.discardChangesVideoMessage
                        else
                            ResourceStrings.discardChangesPhotoMessage
                    )
                )
            } else {
                cancelEditing()
            }
        }
    }

    /**
     * Reports a CANCELED result with the product, the source URI and a settings dump, then closes.
     * The dump is taken before release, and release happens before the result is sent.
     */
    private fun cancelEditing() {
        val loadSettings = stateHandler[LoadSettings::class]
        val resultBuilder = ExportResult.Builder(
            ExportResult.Status.CANCELED
        )
        resultBuilder.setProduct(stateHandler.product)
        resultBuilder.setSourceUri(loadSettings.source)
        val settingsList = stateHandler.createSettingsListDump()
        resultBuilder.setSettingsList(settingsList)
        stateHandler.release()
        sendResult(resultBuilder)
        finish()
    }

    /**
     * Clears the selected layer, except in single-tool mode, where the selection is kept.
     */
    protected open fun applyLayerListSettings(layerListSettings: LayerListSettings) {
        val menuConfig = stateHandler[UiConfigMainMenu::class]
        if (menuConfig.isSingleToolMode) {
            return
        }

        layerListSettings.setSelectedLayer(null)
    }

    open fun handleResult(result: ExportResult): Boolean {
        return true
    }

    protected open fun finishActivity() {
        finish()
    }

    open fun onStateHandlerReady(stateHandler: StateHandler) {}

    /**
     * Builds the result on a background task and then finishes. When nothing is exported,
     * saveSettings passes the source as both source and output, so the result points at the
     * original file.
     */
    open fun startResultSaving(source: Uri?, output: Uri?, isExport: Boolean) {
        object : ThreadUtils.BackgroundTask("OnResultSaving${System.identityHashCode(null)}") {
            override fun run() {
                val resultBuilder = ExportResult.Builder(
                    if (isExport) ExportResult.Status.EXPORT_DONE else ExportResult.Status.DONE_WITHOUT_EXPORT,
                    output
                )
                resultBuilder.setProduct(stateHandler.product)
                resultBuilder.setSourceUri(source)
                resultBuilder.setSettingsList(stateHandler.createSettingsListDump())
                sendResult(resultBuilder)
                finishActivity()
            }
        }.start()
    }

    /**
     * Returns false when a loaded video's remaining trimmed duration is below minimalLength;
     * non-video sources always pass. If the too-short popup is not shown, a confirm overlay is
     * shown instead, and accepting it opens the composition tool.
     */
    private fun checkTrimRange(): Boolean {
        var trimCorrect = true
        val loadState = stateHandler[LoadState::class]
        if (loadState.sourceKind == LoadState.SourceKind.VIDEO) {
            val trimSettings = stateHandler[TrimSettings::class]

            if (trimSettings.remainingDuration < trimSettings.minimalLength) {
                trimCorrect = false
                // Returns false when composition with added videos is enabled, which is the case
                // where this overlay is shown instead.
                val shown = showTooShortAlertIfNeeded(false)
                if (!shown) {
                    val handler = ConfirmOverlay(this).setOnResultListener { hasUserConfirmed ->
                        if (hasUserConfirmed) {
                            menuState.pushToolById("imgly_tool_composition")
                        }
                    }
                    handler.showWithTexts(
                        rootView,
                        getString(ResourceStrings.trimTooShortTitle),
                        getString(
                            ResourceStrings.trimTooShortMessage,
                            TimeUtils.formatDuration(trimSettings.minimalLength, TimeUnit.NANOSECONDS)
                        ),
                        getString(ResourceStrings.trimTooShortPositiveButton),
                        getString(ResourceStrings.trimTooShortNegativeButton)
                    )
                }
            }
        }
        return trimCorrect
    }

    /**
     * Locks the orientation so the activity is not recreated mid-export, then queues exportTask;
     * nothing happens if the trim check fails.
     */
    protected open fun setupOrientationTask() {
        try {
            if (checkTrimRange()) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
                ThreadUtils.getWorker().addTask(exportTask)
            }
        } catch (e: NoClassDefFoundError) {
        }
    }

    /**
     * Always prepares the ExportStarter with the source and output info, but starts progress and
     * the render only when isExport is true. The export callback hands its source and output to
     * startResultSaving, which completes the result.
     */
    internal fun performExport(saveState: EditorSaveState, isExport: Boolean) {
        val sourceInfo = sourceInfo
        val outputInfo = outputInfo
        ExportStarter.prepare(
            this@EditorActivity,
            stateHandler,
            sourceInfo,
            outputInfo
        )

        if (isExport) {
            stateHandler[ProgressState::class].startExport()
            saveState.export(this@EditorActivity) { _, source, output ->
                startResultSaving(source, output, true)
            }
        }
    }

    /**
     * Chooses the export mode only when sourceInfo is null. EXPORT_IF_NECESSARY asks
     * EditorSaveState whether a render is needed; when none is, the result is sent at once without
     * rendering.
     */
    internal fun saveSettings(stateHandler: StateHandler) {
        val editorSaveState = stateHandler[EditorSaveState::class]
        var isExport = false
        if (sourceInfo == null) {
            onStateHandlerReady(stateHandler)

            isExport = when (stateHandler[SaveSettings::class].exportMode) {
                ExportMode.EXPORT_ALWAYS -> true
                ExportMode.EXPORT_ONLY_SETTINGS_LIST -> false
                ExportMode.EXPORT_IF_NECESSARY -> editorSaveState.isExportNecessary(false)
            }

            if (!isExport) {
                val loadSettings = stateHandler[LoadSettings::class]
                val source = loadSettings.source
                startResultSaving(source, source, false)
            }
        }

        // Export preparation runs when sourceInfo is set or a render was chosen. Its first
        // callback shows the error alert on the main thread, and its second runs the export.
        if (sourceInfo != null || isExport) {
            editorSaveState.prepareExport(this, {
                ThreadUtils.runOnMainThread {
                    showErrorAlert()
                }
            }, {
                // On Android 13 and later, when FeatureCheck requires it, the export waits for the
                // export permissions to be granted; otherwise it runs directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && FeatureCheck.isPermissionRequired()) {
                    PermissionHelper.requestPermissions(
                        ImgLyIntent.Builder(this@EditorActivity),
                        PermissionHelper.exportPermissions
                    ) {
                        performExport(editorSaveState, isExport)
                    }
                } else {
                    performExport(editorSaveState, isExport)
                }
            })
        }
    }

    /**
     * With sourceInfo set, the result is broadcast with sourceInfo as the intent action, and only
     * receivers holding the outputInfo permission get it. Otherwise it becomes the activity
     * result: CANCELED maps to RESULT_CANCELED, both done statuses map to RESULT_OK, and other
     * statuses set nothing.
     */
    open fun sendResult(result: ExportResult.Builder) {
        if (sourceInfo != null) {
            val intent = result.toIntent().setAction(sourceInfo)

            sendBroadcast(intent, outputInfo)
        } else when (result.status) {
            ExportResult.Status.CANCELED -> setResult(RESULT_CANCELED, result.toIntent())
            ExportResult.Status.EXPORT_DONE -> setResult(RESULT_OK, result.toIntent())
            ExportResult.Status.DONE_WITHOUT_EXPORT -> setResult(RESULT_OK, result.toIntent())
            else -> { }
        }
    }

    /**
     * When Android reports that no rationale should be shown, a dialog offers to open this app's
     * system settings page; otherwise only a long toast is shown.
     */
    open fun requestStoragePermission() {
        applyScreenOrientation()
        if (!ActivityCompat.shouldShowRequestPermissionRationale(
                this@EditorActivity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
            val dialog = ConfirmOverlay(this).setOnResultListener { hasUserConfirmed ->
                if (hasUserConfirmed) {
                    val intent = Intent()
                    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    val uri = Uri.fromParts("package", packageName, null)
                    intent.data = uri
                    this@EditorActivity.startActivity(intent)
                }
            }

            dialog.showWithTexts(
                rootView,
                getString(ResourceStrings.storagePermissionTitle),
                getString(ResourceStrings.storagePermissionMessage),
                getString(ResourceStrings.storagePermissionPositiveButton),
                getString(ResourceStrings.storagePermissionNegativeButton)
            )
        } else {
            Toast.makeText(
                this@EditorActivity,
                getString(ResourceStrings.storagePermissionDeniedToast),
                Toast.LENGTH_LONG
            )
                .show()
        }
    }

    /**
     * Records the manifest orientation on the first call only. If it is specified and the settings
     * ask for a different orientation, other than MANIFEST, this throws. requestedOrientation is
     * then changed only when it differs.
     */
    protected open fun applyScreenOrientation() {
        val uiConfigScreenOrientation = stateHandler[UIConfigScreenOrientation::class]
        val orientation = uiConfigScreenOrientation.orientation

        if (uiConfigScreenOrientation.manifestOrientation == null) {
            uiConfigScreenOrientation.initManifestOrientation(requestedOrientation)

            if ((uiConfigScreenOrientation.manifestOrientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED || orientation == UIConfigScreenOrientation.Orientation.MANIFEST)) {
                // Ok
            } else
                if (orientation.activityOrientation == uiConfigScreenOrientation.manifestOrientation) {
                    // Ok
                } else {
                    throw RuntimeException("You have specified an orientation in the manifest, that differs the value in the settings. Please remove the orientation from the manifest")
                }
        }

        val newOrientation = when (orientation) {
            // MANIFEST keeps the recorded manifest value, or the current requested orientation if
            // none was recorded.
            UIConfigScreenOrientation.Orientation.MANIFEST -> uiConfigScreenOrientation.manifestOrientation ?: requestedOrientation
            else -> orientation.activityOrientation
        }

        if (newOrientation != requestedOrientation) {
            requestedOrientation = newOrientation
        }
    }

    open fun checkVideoLength() {
        showTooShortAlertIfNeeded(true)
    }

    /**
     * Pushes the next queued tool on each call, for example three calls for three queued tools,
     * with later calls doing nothing. It never pushes in single-tool mode or after the list is
     * used up.
     */
    protected open fun showNextMenu() {
        if (!stateHandler[UiConfigMainMenu::class].isSingleToolMode) {
            menuItems.getOrNull(menuIndex)?.let { tool ->
                menuState.pushToolById(tool)
                menuIndex++
            }
        }
    }

    /**
     * The error popup cancels editing only when closed with confirmation.
     */
    open fun showErrorAlert() {
        val dialog = ImgLyPopupHint(this).setOnCloseListener { hasUserConfirmed ->
            if (hasUserConfirmed) {
                cancelEditing()
            }
        }
        dialog.show(
            getString(ResourceStrings.somethingWentWrongTitle),
            getString(ResourceStrings.somethingWentWrongMessage),
            rootView
        )
    }

    /**
     * Returns true only when it shows the popup: a VESDK editor, a video that is not broken, and a
     * duration below minimalLength. When composition is allowed and adding videos is enabled, the
     * user can lengthen the video, so it returns false and shows nothing.
     */
    open fun showTooShortAlertIfNeeded(useToast: Boolean): Boolean {
        if (editorType == ProductType.VESDK) {
            val loadState = stateHandler[LoadState::class]
            if (!loadState.isBroken) {
                val trimSettings = stateHandler[TrimSettings::class]

                if (stateHandler[VideoState::class].duration < trimSettings.minimalLength) {

                    val disableVideoTrim = try {
                        val compositionConfig = stateHandler[UiConfigComposition::class]
                        val isCompositionAllowed = stateHandler.supportsProductFeature(
                            Feature.COMPOSITION
                        )
                        isCompositionAllowed && compositionConfig.isAddVideoEnabled
                    } catch (e: NoClassDefFoundError) {
                        false
                    }

                    // A false result here lets checkTrimRange show its trim overlay instead.
                    if (disableVideoTrim) {
                        return false
                    }

                    // Confirming the popup closes the editor with a CANCELED result.
                    val onConfirm: (Boolean) -> Unit = { hasUserConfirmed ->
                        if (hasUserConfirmed) {
                            cancelEditing()
                        }
                    }
                    val text = getString(
                        ResourceStrings.videoTooShortMessage,
                        TimeUtils.formatDuration(
                            trimSettings.minimalLength,
                            TimeUnit.NANOSECONDS
                        )
                    )
                    val title = getString(ResourceStrings.videoTooShortTitle)

                    ImgLyPopupHint(this)
                        .setOnCloseListener(onConfirm)
                        .show(title, text, rootView)
                    return true
                }
            }
        }
        return false
    }

    /**
     * A back press first closes an open confirm overlay. Otherwise, on the main tool it closes the
     * editor, and on any other tool it cancels a cancelable panel or accepts the panel.
     */
    override fun onBackPressed() {
        if (!ConfirmOverlay.dismiss(rootView)) {
            val curToolId = menuState.currentToolId
            if (curToolId == menuState.mainToolId) {
                menuState.onCloseClicked()
            } else {
                if (menuState.currentPanel.isCancelable) {
                    menuState.onCancelClicked()
                } else {
                    menuState.onAcceptClicked()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The state handler must exist before applyScreenOrientation and initEditor read from it,
        // and the orientation is applied before super.onCreate.
        initStateHandler(savedInstanceState)
        applyScreenOrientation()
        super.onCreate(savedInstanceState)
        initEditor()

        @Suppress("DEPRECATION")
        if (lastCustomNonConfigurationInstance == null) {
            stateHandler[EditorShowState::class].initialize()
        }
    }

    override fun onDestroy() {
        stateHandler.unregisterListener(this)

        super.onDestroy()
    }

    /**
     * Pauses smart stickers and any running export. Missing classes or any exception from the
     * sticker config are ignored so that pausing the export still happens.
     */
    override fun onPause() {
        super.onPause()
        try {
            stateHandler[SmartStickerConfig::class].pause()
        } catch (e: NoClassDefFoundError) {
        } catch (e: Exception) {
        }
        RoxSaveOperation.pauseExport()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards the grant results to PermissionHelper, which runs the callback waiting in
        // saveSettings.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()
        // Resumes a paused export before the smart sticker config, whose errors are ignored.
        RoxSaveOperation.resumeExport()
        try {
            stateHandler[SmartStickerConfig::class].resume()
        } catch (e: NoClassDefFoundError) {
        } catch (e: Exception) {
        }
    }
}
