package ly.img.android.pesdk.backend.model.state

import android.graphics.Rect
import android.graphics.RectF
import android.os.Parcel
import android.os.Parcelable
import app.license.Feature
import ly.img.android.pesdk.backend.layer.CropLayer
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.RelativeRectFast
import ly.img.android.pesdk.backend.model.config.CropAspectAsset
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.model.chunk.TransformMatrix
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.write
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.roundToInt

open class TransformSettings : AbsLayerSettings {

    // ----------------------------------------------------------------------------------------
    // BACKEND
    // ----------------------------------------------------------------------------------------
    protected var orientationRotationValue: Int by property(0)

    // ----------------------------------------------------------------------------------------
    // EDITOR
    // ----------------------------------------------------------------------------------------
    private var aspect by property<CropAspectAsset?>(null)

    /**
     * Force an aspect.
     */
    private var aspectRationValue: Double by property(-1.0, RevertStrategy.PRIMITIVE, false)

    // ----------------------------------------------------------------------------------------
    // FLIP
    // ----------------------------------------------------------------------------------------
    /**
     * Flip horizontal transformation value
     */
    private var horizontalFlippedValue: Boolean by property(false)

    /**
     * Has a fixed aspect? or
     * Has a free aspect to resize?
     */
    private var hasFixedAspect: Boolean by property(false)

    // ----------------------------------------------------------------------------------------
    // ROTATION
    // ----------------------------------------------------------------------------------------
    private var orientationOffset: Float by property(0f)


    // ----------------------------------------------------------------------------------------
    // CROP
    // ----------------------------------------------------------------------------------------
    private var currentRelativeCropRect: RelativeRectFast by property(RelativeRectFast(0.0, 0.0, 1.0, 1.0, 1.0), RevertStrategy.CLONE_REVERT)

    private val cachedCropRect = MultiRect.permanent(0f, 0f, 0f, 0f)
    private val cropRectCached = AtomicBoolean(false)
    private val cropRectLock = ReentrantReadWriteLock(true)

    private var forcePortraitCrop by property<CropAspectAsset?>(null)
    private var forceLandscapeCrop by property<CropAspectAsset?>(null)


    // ----------------------------------------------------------------------------------------
    // SPECIAL
    // ----------------------------------------------------------------------------------------
    private var imageScale: Double = 0.0
    /**
     * Unscaled image rect, filled from the loaded image size on first use.
     */
    private val imageRect = Rect()
        get() {
            // The size is read lazily from LoadState, so a zero-size image stays empty and is read
            // again on every access.
            if (field.isEmpty) {
                imageRectLock.write {
                    val size = getStateModel(LoadState::class.java).imageSize
                    field.set(0, 0, size.width, size.height)
                }
            }
            return field
        }
    private val imageRectLock = ReentrantReadWriteLock(true)

    // ----------------------------------------------------------------------------------------
    // SPECIAL - temp values used by this class (mutex needed)
    // ----------------------------------------------------------------------------------------
    private val transformMatrix = TransformMatrix.permanent()
    private val screenRect = RectF()
    private val rotationLock = ReentrantReadWriteLock(true)

    // ----------------------------------------------------------------------------------------
    // CROP MASK
    // ----------------------------------------------------------------------------------------
    /**
     * Is the mask visible to the user in the UI.
     */
    private var isCropMaskEnabled: Boolean by property(false)

    /**
     * Should the mask being applied when exporting
     */
    private var shouldExportWithCropMask: Boolean by property(false)

    /**
     * Color of the mask
     */
    var cropMaskColor: Int by property(0)
        private set

    /**
     * Radius of the corners of the cropping mask
     */
    private var cropMaskCornerRadius: Float by property(0.5f)

    /** The crop mask is not shown (the aspect's mask is off in the UI). */
    fun isCropMaskHidden(): Boolean = !isCropMaskEnabled

    val effectiveAspect: CropAspectAsset
        get() {
            val aspectAsset = aspect ?: let {
                val assetConfig: AssetConfig = getStateModel(AssetConfig::class.java)
                val loadState: LoadState = getStateModel(LoadState::class.java)
                val cropRect = currentRelativeCropRect.toAbsolute(MultiRect.obtain(), imageRect)
                // A crop of 1 or less in a dimension counts as not yet known, and the image size
                // is used for it.
                val width = if (cropRect.width > 1f) cropRect.width else loadState.imageSize.width.toFloat()
                val height = if (cropRect.height > 1f) cropRect.height else loadState.imageSize.height.toFloat()
                cropRect.recycle()

                // A zero size leaves no ratio to match, so free crop is returned.
                if (0f == height || 0f == width) {
                    return CropAspectAsset.FREE_CROP
                }

                when (forcePortraitCrop) {
                    null -> {
                        val widthHeightRatio = width / height
                        var bestSaveFit = Float.MAX_VALUE
                        var saveFitItem: CropAspectAsset? = null
                        // The first free-crop asset in the config wins at once. Otherwise the
                        // asset whose ratio is nearest width / height is taken.
                        assetConfig.getConfigMap(CropAspectAsset::class.java).forEach {
                            val aspectFit = abs(it.getAspect().toFloat() - widthHeightRatio)
                            if (it.isFreeCrop()) {
                                return it
                            }
                            if (bestSaveFit > aspectFit) {
                                saveFitItem = it
                                bestSaveFit = aspectFit
                            }
                        }
                        saveFitItem
                    }
                    else -> if (width / height > 1f) {
                        forceLandscapeCrop
                    } else {
                        forcePortraitCrop
                    }
                }
            }
            // Throws when no asset was found or the matching forced crop is null.
            return aspectAsset ?: throw IllegalArgumentException("No CropAspectAsset found, please define one.")
        }

    override fun getSettingsName(): String = "imgly_tool_transform"
    override fun isTransient(): Boolean = true
    override fun getShowStateId(): Int? = 48
    val hasLayer: Boolean
        get() = true
    override fun getAspectRatio(): Float = defaultScale
    override fun isModified(): Boolean =
        !(currentRelativeCropRect.isSame(0.0, 0.0, 1.0, 1.0) && !(abs(orientationOffset) > 0.001f) && aspect.let { it == null || it.isFreeCrop() } &&
                    orientationRotationValue == 0 && !horizontalFlippedValue)
    open val rotation: Int
        get() = orientationRotationValue
    val totalRotation: Float
        get() = rotationLock.read {
            (orientationRotationValue + orientationOffset + 360f) % 360
        }
    open val transformation: TransformMatrix
        get() {
            val rect = cropRect
            val px = rect.centerX()
            val py = rect.centerY()
            rect.recycle()

            return TransformMatrix.obtain().apply {
                setRotate(totalRotation, px, py)
                if (isHorizontalFlipped) {
                    postScale(-1f, 1f, px, py)
                }
            }
        }
    open val aspectRation: Double
        get() = when {
            // -1.0 means no forced ratio, and the loaded image's ratio is used.
            aspectRationValue == -1.0 -> getStateModel(LoadState::class.java).imageSize.aspectRatio.toDouble()
            else    -> aspectRationValue
        }
    open val aspectFixed: Boolean
        get() = hasFixedAspect
    open val aspectChanged: Boolean
        get() {
            // Aspect ratio changed
            val realAspect = aspect ?: effectiveAspect
            val tempRect: MultiRect = MultiRect.obtain()
            val newCrop = getCropRect(tempRect, imageRect, false)
            val relativeAspectRatio = newCrop.width() / newCrop.height()
            newCrop.recycle()
            val aspectChange = abs(realAspect.getAspect().toFloat() - relativeAspectRatio)
            // A free crop never counts as changed; any other aspect counts once the ratio differs
            // by more than 0.01.
            return !realAspect.isFreeCrop() && aspectChange > 0.01
        }
    val isHorizontalFlipped: Boolean
        get() = horizontalFlippedValue
    open val cropRect: MultiRect
        get() {
            val rect = MultiRect.obtain()
            return obtainCropRect(rect)
        }
    protected val isToolEnabled: Boolean
        get() = supportsProductFeature(Feature.TRANSFORM)


    var orientationOffsetValue: Float
        get() = orientationOffset
        set(value) {
            rotationLock.write {
                orientationOffset = value
                cropRectCached.set(false)
            }

            notifyChanged("TransformSettings.ROTATION")
            notifyChanged("TransformSettings.ORIENTATION_OFFSET")
        }

    constructor() : super()
    protected constructor(parcel: Parcel) : super(parcel)

    init {
        notifyChanged("TransformSettings.CROP_RECT")
    }

    /**
     * Apply the results of an asset
     */
    @Synchronized
    open fun applyAspect(aspect: CropAspectAsset): TransformSettings {// aspect is not @Nullable! just no nullable condition!
        this.aspect = aspect
        if (aspect.isFreeCrop()) { // it is the free aspect option - just one fixed size
            hasFixedAspect = false
        } else {
            hasFixedAspect = true
            val w = aspect.getAspect()
            if (w != null) {
                aspectRationValue = w.toDouble()
            } else {
                aspectRationValue = -1.0
            }
        }

        cropRectCached.set(false)
        cropMaskColor = aspect.getCropMaskColor()
        cropMaskCornerRadius = aspect.getCropMaskCornerRadius()
        shouldExportWithCropMask = aspect.shouldExportWithCropMask()
        isCropMaskEnabled = aspect.isMaskEnabled()
        notifyChanged("TransformSettings.ASPECT")
        return this
    }

    /**
     * Reset the value to create a free crop settings
     */
    open fun resetAspect() {
        aspect = null
        aspectRationValue = -1.0
        hasFixedAspect = false
        currentRelativeCropRect = RelativeRectFast(0.0, 0.0, 1.0, 1.0, 1.0)
        cropRectCached.set(false)

        notifyChanged("TransformSettings.ASPECT")
        notifyChanged("TransformSettings.CROP_RECT")
    }

    override fun onBind(stateHandler: StateHandler) {
        super.onBind(stateHandler)
    }

    open fun applyLoadState(loadState: LoadState) {
        val size = loadState.imageSize

        imageRectLock.write {
            imageRect.set(0, 0, size.width, size.height)
            cropRectCached.set(false)
        }

        // applyAspect must run after imageRect is set, since effectiveAspect measures the crop
        // against it.
        applyAspect(effectiveAspect)
        // The smaller image side times imageScale gives about minSideDivisor pixels, capped at the
        // whole side. Example: a 4000 × 3000 image gives 8 / 3000 ≈ 0.0027; a 6 × 10 image gives 8
        // / 6, which is capped to 1.0.
        imageScale = (minSideDivisor.toDouble() / min(size.width, size.height)).coerceAtMost(1.0)

        invalidateState()
    }

    protected override fun createLayer(): CropLayer = CropLayer(stateHandler)


    /**
     * Resets the rotation, the horizontal flip and the orientation.
     */
    open fun resetRotation() {
        setRotation(0f)
        this.setHorizontalFlipped(false)
        setOrientation(0)
    }

    /**
     * Rotate the [cropRect] clockwise.
     */
    open fun rotateClockwise() {
        val orientation = rotation
        val isFlip = isHorizontalFlipped

        val newOrientation: Int

        // The order of the steps flips with the mirror, so that the visible turn stays clockwise.
        // Any value outside the table resets the orientation to 0.
        if (isFlip) {
            newOrientation =
                    when (orientation) {
                        0    -> 90
                        90   -> 180
                        180  -> 270
                        else -> {
                            // just to be sure in case weird values comes in.
                            0
                        }
                    }
        } else {
            newOrientation =
                    when (orientation) {
                        0    -> 270
                        90   -> 0
                        180  -> 90
                        270  -> 180

                        else -> {
                            // just to be sure in case weird values comes in.
                            0
                        }
                    }
        }

        setOrientation(newOrientation)
    }

    /**
     * Applies the given crop rect, in image coordinates, as the relative crop rect.

     * @param cropRect the rect to be apply
     */
    open fun applyCropRect(cropRect: MultiRect) {
        val relativeCropRect = this.currentRelativeCropRect

        imageRectLock.read {
            relativeCropRect.setFromAbsolute(this.imageRect, cropRect)
        }

        this.setCropRect(relativeCropRect)
    }

    /**
     * Sets the crop rect from the `screenRect` argument mapped by `transformation`.
     *
     * @param transformation matrix that maps the screen rect into image coordinates.
     * @param screenRect the visible crop area on the screen.
     */
    open fun applyTransformation(transformation: TransformMatrix, screenRect: MultiRect) {
        // map screenType > image in default cords.
        // This is thread safe as we only read from screenRect
        this.screenRect.set(screenRect)
        // The transformation is the content's (image > screen): its inverse maps the rect back.
        val tMatrix = transformation.obtainInverted()
        tMatrix.transformRect(this.screenRect, false)
        tMatrix.recycle()

        imageRectLock.read {
            currentRelativeCropRect.setFromAbsolute(imageRect, this.screenRect)
        }

        setCropRect(currentRelativeCropRect)
    }


    /**
     * Sets the horizontal flip state.
     *
     * @param flipped true to flip horizontally
     */
    fun setHorizontalFlipped(flipped: Boolean) {
        horizontalFlippedValue = flipped

        cropRectCached.set(false)
        notifyChanged("TransformSettings.HORIZONTAL_FLIP")
    }

    /**
     * Invert the horizontal mirror. Is [isHorizontalFlipped] true, it will set on false. When
     * [isHorizontalFlipped] false, set it on true.
     */
    open fun flipHorizontal() {
        setHorizontalFlipped(!isHorizontalFlipped)
    }


    open fun invalidateCropRect() {
        notifyChanged("TransformSettings.CROP_RECT")
    }

    /**
     * Sets the relative crop rect. A rect smaller than the minimum size is enlarged around its center.
     */
    fun setCropRect(cropRect: RelativeRectFast) {
        // The minimum relative size is imageScale, set from minSideDivisor in applyLoadState. A
        // rect under it on either side is grown around its centre, keeping its aspect. Example:
        // imageScale 0.125 with a 0.05 × 0.1 rect (aspect 0.5) gives a half width of 0.0625 and a
        // half height of 0.125, so the rect becomes 0.125 × 0.25.
        if (cropRect.relativeWidth() < imageScale || cropRect.relativeHeight() < imageScale) {
            val aspect = cropRect.relativeWidth() / cropRect.relativeHeight()
            val w: Double
            val h: Double
            if (aspect > 1) {
                w = imageScale * aspect / 2
                h = imageScale / 2
            } else {
                w = imageScale / 2
                h = imageScale / aspect / 2
            }
            cropRect.setRelative(cropRect.relativeCenterX() - w, cropRect.relativeCenterY() - h, cropRect.relativeCenterX() + w, cropRect.relativeCenterY() + h)
        }

        currentRelativeCropRect = cropRect

        cropRectCached.set(false)
        notifyChanged("TransformSettings.CROP_RECT_TRANSLATE")
    }

    /**
     * Sets the rotation to the given value in degrees without changing the crop rect or aspect.
     */
    fun setRotation(rotationDegrees: Float) {
        rotationLock.write {
            // The remainder keeps the sign of rotationDegrees, and rounding to the nearest quarter
            // turn puts the offset within ±45°. Example: 100° gives orientation 90 and offset 10;
            // 140° gives 180 and -40; -100° gives -90 and -10.
            val fractionalPart = (rotationDegrees % 360).toDouble() / 90.0
            orientationRotationValue = fractionalPart.roundToInt() * 90
            orientationOffset = rotationDegrees - orientationRotationValue
            cropRectCached.set(false)
        }

        notifyChanged("TransformSettings.ROTATION")
    }

    fun obtainCropRect(): MultiRect = obtainCropRect(MultiRect.obtain())

    open fun obtainCropRect(multiRect: MultiRect): MultiRect {
        cropRectLock.read {
            // An empty cached rect counts as not cached, so a rect computed before the image size
            // was known is never handed out.
            if (cropRectCached.get() && !cachedCropRect.isEmpty) {
                multiRect.copyFrom(cachedCropRect)
                return multiRect
            }
        }

        cropRectLock.write {
            // Recheck under the write lock: another thread may have filled the cache between
            // releasing the read lock and taking this one. The compareAndSet marks the cache valid
            // before it is filled, so the empty check is also needed to catch a cache that was
            // never filled.
            if (cropRectCached.compareAndSet(false, true) || cachedCropRect.isEmpty) {
                imageRectLock.read {
                    // getCropRect writes into multiRect, so the caller's rect and the cache both
                    // end up holding the same result.
                    cachedCropRect.copyFrom(getCropRect(multiRect, imageRect))
                    cropRectCached.set(true)
                }
            } else {
                multiRect.copyFrom(cachedCropRect)
            }
        }

        return multiRect
    }

    /**
     * Writes the crop rect (rendering crop rect) into [multiRect].
     * cropRect is the rectangle that is visible by the user.
     *
     * @param contraintToAspect use this boolean if you want to cripple the resulting with to the aspect ratio
     * @return [multiRect] with view coordinates
     */
    open fun getCropRect(multiRect: MultiRect, imageRect: Rect, contraintToAspect: Boolean = true) = currentRelativeCropRect.run {
        toAbsolute(multiRect, imageRect)
        if (contraintToAspect) {
            constrainToAspect(multiRect, imageRect)
        }
        multiRect
    }

    /**
     * Sets the orientation. On a change between portrait and landscape the crop rect is turned as well.
     *
     * @param value new orientation in degrees
     */
    open fun setOrientation(value: Int) {
        // Comparing modulo 180 tells whether the crop switches between portrait and landscape. 90
        // → 270 keeps the same layout and takes the cheaper branch below.
        if (orientationRotationValue % 180 != value % 180) {

            // we have to rotate!

            val rect = cropRect
            // Swap width and height around the same centre so the crop follows the quarter turn.
            // Example: a 200 × 100 rect centred at (150, 150) becomes 100 × 200 with the same
            // centre.
            rect.set(
                    rect.centerX() - rect.height() / 2f,
                    rect.centerY() - rect.width() / 2f,
                    rect.centerX() + rect.height() / 2f,
                    rect.centerY() + rect.width() / 2f
            )
            if (!hasFixedAspect) {
                applyCropRect(rect)
                // The forced ratio is inverted to match the swapped sides; -1.0 (the image ratio)
                // would become -1.0 again.
                aspectRationValue = 1 / aspectRationValue
                orientationRotationValue = value

                cropRectCached.set(false)
                notifyChanged("TransformSettings.ROTATION")
                notifyChanged("TransformSettings.ORIENTATION")
                notifyChanged("TransformSettings.CROP_RECT_TRANSLATE")
            } else {
                // With a fixed aspect, find a configured asset that has the inverted ratio. The
                // crop rect is only replaced when one matches within 0.01; otherwise only the
                // orientation changes.
                val ratio = 1 / aspectRationValue
                var isAspectSet = false
                getSettingsModel(AssetConfig::class.java)
                        .getConfigMap(CropAspectAsset::class.java)
                        .forEach {
                            if (abs(it.getAspect().toDouble() - ratio) < 0.01) {
                                aspect = it
                                aspectRationValue = it.getAspect().toDouble()
                                isAspectSet = true
                            }
                        }
                orientationRotationValue = value
                cropRectCached.set(false)

                notifyChanged("TransformSettings.ROTATION")
                notifyChanged("TransformSettings.ORIENTATION")
                if (isAspectSet) {
                    applyCropRect(rect)
                    cropRectCached.set(false)
                    notifyChanged("TransformSettings.CROP_RECT_TRANSLATE")
                    notifyChanged("TransformSettings.ASPECT")
                }
            }
            rect.recycle()
        } else {
            orientationRotationValue = value

            cropRectCached.set(false)
            notifyChanged("TransformSettings.ROTATION")
            notifyChanged("TransformSettings.ORIENTATION")
        }
    }


    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * Constrains this rectangle to its aspect ratio by reducing its width or height.
     *
     * @param cropRect bound rectangle that is transformed by the current rotation
     */
    private fun constrainToAspect(cropRect: MultiRect, bounds: Rect) {
        var cropRectWidth = cropRect.width().toDouble()
        var cropRectHeight = cropRect.height().toDouble()
        var aspect = cropRectWidth / cropRectHeight
        var change = false

        val realAspect = effectiveAspect

        if (!realAspect.isFreeCrop()) {
            val optimalCropAspectRatio = realAspect.getAspect().toDouble()
            if (aspect != optimalCropAspectRatio) {
                when {
                    // A ratio at or above the current one keeps the width and cuts the height; a
                    // lower ratio keeps the height and cuts the width. This way the rect only ever
                    // shrinks.
                    optimalCropAspectRatio >= aspect    -> {
                        // height is larger than optimal fit
                        change = true
                        cropRectHeight = cropRectWidth / optimalCropAspectRatio
                    }
                    optimalCropAspectRatio < aspect -> {
                        // width is larger than optimal fit
                        change = true
                        cropRectWidth = cropRectHeight * optimalCropAspectRatio
                    }
                }
                aspect = optimalCropAspectRatio
            }
        }

        // -------------- Bounds ----------------


        val bounding = MultiRect.obtain(cropRect)
        // The bounds check is done in the rotated frame around the crop centre, so a rotated crop
        // still stays inside the image.
        transformMatrix.setRotate(totalRotation, cropRect.centerX(), cropRect.centerY())
        transformMatrix.transformRectWithin(bounding, bounds, true)
        val boundingWidth = bounding.width().toDouble()
        val boundingHeight = bounding.height().toDouble()
        val boundingAspect = boundingWidth / boundingHeight

        // Shrink to fit the rotated bounds along the side that limits the fit first, keeping the
        // ratio. Example: aspect 2, bounding 100 × 80 (ratio 1.25) and a crop 150 wide gives width
        // 100 and height 50.
        if (aspect >= boundingAspect && cropRectWidth > boundingWidth) {
            change = true
            cropRectHeight = boundingWidth / aspect
            cropRectWidth = boundingWidth
        } else if (aspect <= boundingAspect && cropRectHeight > boundingHeight) {
            change = true
            cropRectWidth = boundingHeight * aspect
            cropRectHeight = boundingHeight
        }

        if (change) {
            cropRect.set(
                    (cropRect.centerX() - cropRectWidth / 2f).toFloat(),
                    (cropRect.centerY() - cropRectHeight / 2f).toFloat(),
                    (cropRect.centerX() + cropRectWidth / 2f).toFloat(),
                    (cropRect.centerY() + cropRectHeight / 2f).toFloat()
            )
        }


        // Rotate the final crop, clamp it into bounds, then move the unrotated rect to the clamped
        // centre. Only its position changes here, not its size.
        bounding.copyFrom(cropRect)
        transformMatrix.setRotate(totalRotation, bounding.centerX(), bounding.centerY())
        transformMatrix.mapRect(bounding)
        bounding.setBounds(bounds)
        cropRect.centerAt(bounding.centerX(), bounding.centerY())
        bounding.recycle()
    }

    open fun getCropRectInTransformation(transformation: TransformMatrix): MultiRect {
        imageRectLock.read {
            val rect = MultiRect.obtain()
            return transformCropRectInImage(rect, transformation, imageRect)
        }
    }

    /**
     * This clear all the setting that can alter the cutting in the image. This resets the crop mask,
     * the rotation and the aspect.
     */
    open fun resetAll() {
        isCropMaskEnabled = false
        shouldExportWithCropMask = false
        resetRotation()
        resetAspect()
    }

    open fun transformCropRect(cropRect: MultiRect, transformation: TransformMatrix): MultiRect =
            imageRectLock.read {
                transformCropRectInImage(cropRect, transformation, imageRect)
            }

    open fun transformCropRectInImage(cropRect: MultiRect, transformation: TransformMatrix, imageRect: Rect): MultiRect {
        getCropRect(cropRect, imageRect)
        transformation.transformRect(cropRect, false)
        return cropRect
    }

    override fun onSaveState(saveState: Settings.SettingsMemento) {
        super.onSaveState(saveState)
        // Drops the cached rect on save, so the next read is rebuilt from the current settings.
        cropRectCached.set(false)
    }

    companion object {

        /**
         * Scale value for auto-zoom on image without highly distort the image.
         */
        @JvmField var defaultScale = 1.25f

        /**
         * Used to calc the minimum crop size relative to the smaller image side.
         */
        @JvmField var minSideDivisor = 8

        /**
         * Creator that will be used to instantiate a [TransformSettings] from a Parcel.
         */
        @JvmField val CREATOR: Parcelable.Creator<TransformSettings> = object : Parcelable.Creator<TransformSettings> {
            override fun createFromParcel(source: Parcel): TransformSettings {
                return TransformSettings(source)
            }

            override fun newArray(size: Int): Array<TransformSettings?> {
                return arrayOfNulls(size)
            }
        }
    }
}
