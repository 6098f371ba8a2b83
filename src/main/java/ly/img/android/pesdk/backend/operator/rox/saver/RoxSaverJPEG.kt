/*
 * Exports the edited image as a JPEG, in one piece when either side is under 64 pixels and tile by
 * tile otherwise. startExport sizes the tiles from the crop rect, effective aspect, GL texture
 * limit and free memory. For tiled export it writes a NativeJpeg header through a temp file into
 * the output URI stream, together with the source EXIF. Each processChunk call renders one tile,
 * runs it through colorShiftGlProgram, draws a preview and streams the framebuffer pixels through
 * NativeJpeg. finishingExport then closes the stream, either after appending EOF or after merging
 * the small image's temp file with EXIF into the output URI. startExport must run first, because
 * it sets the lateinit cropRect and outputStream.
 */
package ly.img.android.pesdk.backend.operator.rox.saver

import android.graphics.Bitmap
import android.opengl.GLES20
import exif.ExifWriter
import ly.img.android.opengl.canvas.GlContextBase
import ly.img.android.opengl.canvas.GlRect
import ly.img.android.pesdk.backend.decoder.Decoder
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.PhotoEditorSaveSettings
import ly.img.android.pesdk.backend.model.state.ProgressState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.operator.rox.RoxSaveOperation
import ly.img.android.pesdk.utils.ContentUtils
import audio.UriStreams
import ly.img.android.pesdk.utils.SystemUtils.MemoryInfo
import ly.img.android.opengl.programs.GlProgramShapeDraw
import ly.img.android.opengl.programs.GlProgramShiftOrderAndConvertToYUV
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlTexture
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.OutputStream
import kotlin.math.ceil
import kotlin.math.roundToInt
import nativejpeg.NativeJpeg

class RoxSaverJPEG(
    saveOperation: RoxSaveOperation
) : AbstractRoxSaver(saveOperation) {
    private val transformSettings: TransformSettings by lazy { stateHandler.get(TransformSettings::class.java) }
    private val loadSettings: LoadSettings by lazy(LoadSettingsProvider(this))
    private val progressState: ProgressState by lazy(ProgressStateProvider(this))
    private val saveState: EditorSaveState by lazy(EditorSaveStateProvider(this))
    private val showState: EditorShowState by lazy(EditorShowStateProvider(this))
    private val photoEditorSaveSettings: PhotoEditorSaveSettings by lazy { stateHandler.get(PhotoEditorSaveSettings::class.java) }

    private lateinit var cropRect: MultiRect

    private lateinit var outputStream: OutputStream

    private var jpegQuality: Int = 0
    private var imageWidth: Int = 0
    private var imageHeight: Int = 0

    private var tileWidth: Int = 0
    private var tileHeight: Int = 0

    private var columnCount: Int = 0
    private var rowCount: Int = 0

    private var chunkCount: Int = 0

    private var isSmallImage = false
    private var tempFile: File? = null

    /**
     * Scratch buffer that is shared by every NativeJpeg call (header, tile reads and EOF), so no
     * call allocates its own.
     */
    private val swapBuffer = ByteArray(8192)

    /**
     * Source units per output pixel; a crop 4000 wide with an effective aspect width of 2000 gives
     * 2.
     */
    private var scaleFactor = 1F

    // Data for the current chunk
    private val prepareTexture by SetupInit(true) {
        GlFrameBufferTexture().apply {
            setFilter(GLES20.GL_NEAREST)
        }
    }
    private val previewChunkRect by SetupInit(true) {
        GlRect()
    }

    private val previewTexture by SetupInit(true) {
        GlFrameBufferTexture().apply {
            setFilter(GLES20.GL_LINEAR)
        }
    }

    private val colorShiftGlProgram by SetupInit(true) {
        GlProgramShiftOrderAndConvertToYUV()
    }

    private val shapeDraw by SetupInit(true) {
        GlProgramShapeDraw()
    }

    /**
     * IDs run row by row: with columnCount 3, ID 4 gives col 1, row 1. Tile sides are scaled into
     * crop coordinates, and the caller must recycle the returned MultiRect.
     */
    private fun computeChunkRect(chunkRectID: Int): MultiRect {
        val col = chunkRectID % columnCount
        val row = chunkRectID / columnCount

        val dx = (tileWidth * scaleFactor)
        val dy = (tileHeight * scaleFactor)

        val tempLeft = cropRect.left + col * dx
        val tempTop = cropRect.top + row * dy

        return MultiRect.obtain(
            tempLeft,
            tempTop,
            tempLeft + dx,
            tempTop + dy
        )
    }

    override fun processChunk(chunkRectID: Int): Phase {
        val chunkRect = computeChunkRect(chunkRectID)

        // The preview rect is still updated below; a null tile then returns Phase.INIT_PHASE
        // without writing anything.
        val prerenderTexture = requestTile(chunkRect, scaleFactor)

        val previewRenderRect = previewChunkRect
        chunkRect.normalize()
        previewRenderRect.drawRect(
            chunkRect,
            null,
            cropRect
        )
        chunkRect.recycle()

        if (prerenderTexture == null) {
            return Phase.INIT_PHASE
        }

        // The whole image is a single chunk here, compressed by Bitmap.compress into the temp-file
        // stream; finishingExport adds the EXIF afterwards.
        if (isSmallImage) {
            prepareTexture.draw(prerenderTexture, imageWidth, imageHeight)

            val lastBitmap = prepareTexture.toBitmap()

            lastBitmap.compress(Bitmap.CompressFormat.JPEG, jpegQuality, outputStream)
            return Phase.DONE
        }

        // The target uses the unscaled tile size, so each tile yields tileWidth by tileHeight
        // output pixels whatever scaleFactor is.
        prepareTexture.setSize(tileWidth, tileHeight)

        try {
            prepareTexture.begin(true, 0)
            colorShiftGlProgram.apply {
                begin()
                draw(prerenderTexture)
                end()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Closes the output stream before rethrowing, so a failed tile does not leave the
            // destination open.
            outputStream.close()
            throw e
        } finally {
            prepareTexture.end()
        }

        previewTexture.setSize(showState.screenRect.width(), showState.screenRect.height())
        // Preview failures are only printed, and the export carries on.
        try {
            previewTexture.begin(false, 0)
            previewRenderRect.apply {
                draw(shapeDraw)
                shapeDraw.draw(prerenderTexture)
                bind()
                unbind()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            previewTexture.end()
        }

        // Only update the progress at the end, not in the beginning
        progressState.updateExportProgress(0, chunkRectID + 1, chunkCount)

        updatePreviewTexture(previewTexture)

        prepareTexture.apply {
            // The tile framebuffer is bound again and the viewport set to its size before the
            // native read. glFinish makes sure rendering is complete before the pixels are pulled
            // into outputStream.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId)

            GLES20.glViewport(0, 0, width, height)

            GLES20.glFinish()

            readChunkInSwappedOrder(outputStream, swapBuffer)

            GlContextBase.hasGlError()

            // Unbinds the framebuffer and program so later GL work starts from the default state.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)

            GLES20.glUseProgram(0)
        }

        // The last ID is chunkCount - 1; with 9 chunks, ID 8 returns DONE.
        return if (chunkRectID >= chunkCount - 1) {
            Phase.DONE
        } else {
            Phase.PROCESSING
        }
    }

    override fun finishingExport() {
        if (isSmallImage) {
            // The temp stream is closed first so the compressed bytes are complete before the file
            // is read back.
            outputStream.close()

            // Orientation is set to 1 before the EXIF is merged from the source with the temp JPEG
            // into the output URI.
            photoEditorSaveSettings.exifMode.let { exifMode ->
                exifMode.putTag(ExifWriter.Tag.ORIENTATION, 1.toShort())
                UriStreams.openOutputStream(saveState.outputUri!!).use { uriOutput ->
                    FileInputStream(tempFile).use { inputStream ->
                        Decoder.getInputStream(loadSettings.source).use { exifInputStream ->
                            exifMode.writeExif(exifInputStream, inputStream, uriOutput, true)
                        }
                    }
                }
            }
            // The source URI is deleted through ContentUtils once its EXIF has been copied.
            loadSettings.source?.let { ContentUtils.deleteUri(it) }
            tempFile?.delete()
        } else {
            // In tiled mode every tile has already been streamed, so only the EOF marker remains
            // before flushing.
            writeEOF(outputStream, swapBuffer)
            outputStream.flush()
            outputStream.close()
        }
    }

    override fun startChunkBench() {}

    override fun interruptChunkBench() {}

    override fun startExport() {
        ensureLoaded()
        cropRect = transformSettings.getCropRectInTransformation(transformSettings.transformation)

        val maxGLSize = GlTexture.maxSize
        // Amount of byte a chunk is able to consume
        val chunkByteSize = (MemoryInfo.getFreeMemory() / 5)
        // Width of an chunk side 4 would mean chunk is 4x4 pixel
        val maxChunkSideSize = kotlin.math.floor((kotlin.math.sqrt(maxGLSize.toDouble() * maxGLSize.toDouble() * 0.5)) / 2.0)

        jpegQuality = photoEditorSaveSettings.jpegQuality

        // With a fixed aspect the output takes that size, and scaleFactor maps it back onto the
        // crop width.
        if (transformSettings.effectiveAspect.hasSize()) {
            imageWidth = transformSettings.effectiveAspect.width
            imageHeight = transformSettings.effectiveAspect.height
            scaleFactor = cropRect.width.roundToInt().toFloat() / imageWidth.toFloat()
        } else {
            imageWidth = cropRect.width.roundToInt()
            imageHeight = cropRect.height.roundToInt()
            scaleFactor = 1f
        }

        isSmallImage = imageWidth < 64 || imageHeight < 64

        if (isSmallImage) {
            columnCount = 1
            rowCount = 1
            tileWidth = imageWidth
            tileHeight = imageHeight
        } else {
            // Columns come from the width limit and rows from RGBA bytes (4 per pixel) against
            // chunkByteSize, each at least 3. For example, 4000×3000 with side 1448 and 20,000,000
            // free bytes gives 3 columns and ceil(2.4) = 3 rows.
            columnCount = ceil(imageWidth.toDouble() / maxChunkSideSize.toDouble()).toInt().coerceAtLeast(3)
            rowCount = ceil(imageWidth * imageHeight * 4.0 / chunkByteSize).toInt().coerceAtLeast(3)

            tileHeight = ceil(imageHeight / rowCount.toFloat()).toInt()

            // Widths divisible by 8 only round tileHeight up to a multiple of 8, so 1000 stays
            // 1000.
            if (imageWidth % 8 == 0) {
                tileWidth = ceil(imageWidth / columnCount.toFloat()).toInt()
                @Suppress("DuplicatedCode")
                run {
                    tileHeight += (8 - tileHeight % 8) % 8
                }
            } else {
                // Other widths round tileHeight up to a multiple of 64 and drop 64 if that exceeds
                // maxChunkSideSize. If rows then overshoot the height, rowCount is recomputed:
                // 1000 becomes 1024, 1024 × 3 = 3072 > 3000, so rowCount = ceil(2.93) = 3.
                tileWidth = ceil(imageWidth / columnCount.toFloat()).toInt()
                @Suppress("DuplicatedCode")
                run {
                    tileHeight += (64 - tileHeight % 64) % 64
                    if (tileHeight > maxChunkSideSize)
                        tileHeight -= 64
                    if (tileHeight * rowCount > imageHeight)
                        rowCount = ceil(imageHeight / tileHeight.toFloat()).toInt()
                }
            }
        }
        chunkCount = rowCount * columnCount

        if (!isSmallImage) {
            // The header is written to a temp file first, then read back as the image stream for
            // writeExif. The false flag leaves outputStream open for the tiles that follow.
            createTempFile().let { tempFile ->
                FileOutputStream(tempFile).use { tempFileOutput ->
                    writeHeader(tempFileOutput, swapBuffer, imageWidth, imageHeight, tileWidth, tileHeight, jpegQuality)
                }
                tempFile.inputStream().use { inputStream ->
                    photoEditorSaveSettings.exifMode.let { exifMode ->
                        exifMode.putTag(ExifWriter.Tag.ORIENTATION, 1.toShort())
                        outputStream = UriStreams.openOutputStream(saveState.outputUri!!)
                            ?: return
                        Decoder.getInputStream(loadSettings.source).use { exifInputStream ->
                            exifMode.writeExif(exifInputStream, inputStream, outputStream, false)
                        }
                    }
                    loadSettings.source?.let { ContentUtils.deleteUri(it) }
                }
                tempFile.delete()
            }
        } else {
            // Small images compress into this temp file and are copied to the URI in
            // finishingExport.
            tempFile = createTempFile()
            outputStream = FileOutputStream(tempFile)
        }
    }

    private fun writeHeader(outputStream: OutputStream, buffer: ByteArray, width: Int, height: Int, tileWidth: Int, tileHeight: Int, quality: Int) =
        NativeJpeg.writeHeader(outputStream, buffer, width, height, tileWidth, tileHeight, quality)

    private fun writeEOF(outputStream: OutputStream, buffer: ByteArray) = NativeJpeg.writeEOF(outputStream, buffer)

    private fun readChunkInSwappedOrder(outputStream: OutputStream, buffer: ByteArray) =
        NativeJpeg.readChunkInSwappedOrder(outputStream, buffer)

    companion object Preloader {

        // Kotlin's default lazy is synchronized, so NativeJpeg.load runs at most once, on first
        // use by any saver.
        private val sNativeLoaded = lazy { NativeJpeg.load() }

        // Loads the native jpeg library once
        private fun ensureLoaded() = sNativeLoaded.value
    }
}
