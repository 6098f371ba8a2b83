/*
 * Holds the editable state of one image sticker layer: the chosen asset and variant, size, colour
 * options and background-removal flags, most of them stored through ImglySettings delegates that
 * each carry a revert strategy. A new sticker source is applied on a background task, which maps a
 * variant asset to its multi-image parent and updates the asset, variant count and index under a
 * lock before firing the "ImageStickerLayerSettings.CONFIG" event. createLayerInstance then picks
 * the rendering layer, trying an animated GL layer by reflection for the VESDK product and
 * otherwise building an ImageStickerLayer.
 */
package ly.img.android.pesdk.backend.model.state.layer

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import segmentation.StickerTriState

import java.util.concurrent.locks.ReentrantLock

import kotlin.concurrent.withLock

import app.license.Feature
import app.license.ProductType
import ly.img.android.R
import ly.img.android.pesdk.backend.decoder.ImageFileFormat
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.layer.ImageStickerLayer
import ly.img.android.pesdk.backend.layer.base.LayerCallbacks
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset
import ly.img.android.pesdk.backend.model.config.MultiImageStickerAsset
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.clamp

/**
 * State that holds all information for a sticker layer.
 */
open class ImageStickerLayerSettings @Keep @JvmOverloads constructor(parcel: Parcel? = null) : SpriteLayerSettings(parcel) {
    /**
     * minAspect and maxAspect are mutable and shared by every instance, so changing them changes
     * clampedStickerSize for all sticker layers at once.
     */
    companion object {
        /**
         * Lower bound for the clamped sticker size.
         */
        @JvmField
        var minAspect: Double = .05

        /**
         * Upper bound for the clamped sticker size.
         */
        @JvmField
        var maxAspect: Double = 2.5

        /**
         * Rebuilds settings from a parcel through the Parcel constructor.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<ImageStickerLayerSettings> {
            override fun createFromParcel(source: Parcel): ImageStickerLayerSettings {
                return ImageStickerLayerSettings(source)
            }

            override fun newArray(size: Int): Array<ImageStickerLayerSettings?> {
                return arrayOfNulls(size)
            }
        }

        private val notLoadedSticker: ImageStickerAsset = ImageStickerAsset(
            "sticker_not_loaded",
            ImageSource.create(R.drawable.imgly_icon_wait)
        )
    }

    /**
     * Raw scale as set by configure, default 0.75; it is kept unclamped and is only limited when
     * read through clampedStickerSize.
     */
    private var stickerSizeValue: Double by ImglySettings.ValueImp(
        0.75, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
    )

    /**
     * Null until a sticker is assigned; currentStickerAsset and createLayerInstance dereference it
     * with !!, so both throw if they run before an asset is set.
     */
    open var stickerConfigValue: ImageStickerAsset? by ImglySettings.ValueImp(
        null, ImageStickerAsset::class.java, RevertStrategy.CLONE_REVERT, true, arrayOf(), null, null, null, null, null
    )

    /**
     * RevertStrategy.NONE, unlike the other values here, so this one is not restored on revert.
     */
    var serializeAspect: Double by ImglySettings.ValueImp(
        1.0, Double::class.javaObjectType, RevertStrategy.NONE, true, arrayOf(), null, null, null, null, null
    )

    /**
     * variantValue is a stored setting, but variantCount below is a plain field, so it is not
     * stored or reverted. It is recomputed from the asset's version in the constructor,
     * createLayerInstance and updateStickerSource. Its default of 1 keeps hasVariants false and
     * keeps the modulo in cycleVariant from dividing by zero.
     */
    private var variantValue: Int by ImglySettings.ValueImp(
        0, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
    )
    private var variantCount = 1

    var removeBackground: Boolean by ImglySettings.ValueImp(
        false, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
        arrayOf("ImageStickerLayerSettings.REMOVE_BACKGROUND"), null, null, null, null, null
    )

    /**
     * Plain field rather than a delegated setting; it stays UNKNOWN until
     * setBackgroundRemovalSupport is called.
     */
    private var backgroundRemovalSupport = StickerTriState.UNKNOWN

    /**
     * Serialises the background source updates so two of them cannot interleave their changes to
     * asset, count and index.
     */
    private val stateLock = ReentrantLock()

    /**
     * Takes the variant count from the asset's version, so an asset with version 3 offers three
     * variants.
     */
    @Keep
    constructor(stickerConfig: ImageStickerAsset) : this() {
        stickerConfigValue = stickerConfig
        variantCount = stickerConfig.version
    }

    /** Colour that fills a solid sticker (its tint option); 0 leaves the sticker's own colours. */
    var tintColor: Int by property(0, RevertStrategy.PRIMITIVE, true, "ImageStickerLayerSettings.SpriteLayer.SOLID_COLOR")

    /** Colour that inks a colorized sticker (its ink option); 0 leaves the sticker's own colours. */
    var inkColor: Int by property(0, RevertStrategy.PRIMITIVE, true, "ImageStickerLayerSettings.SpriteLayer.COLORIZE_COLOR")

    /** Colour adjustments of the sticker (its adjustment options), 0 for none. */
    var brightness: Float by property(0f, RevertStrategy.PRIMITIVE, true, "ImageStickerLayerSettings.SpriteLayer.COLOR_FILTER")
    /**
     * Contrast and saturation share the COLOR_FILTER event name with brightness, so changing any
     * of the three is reported under the same key.
     */
    var contrast: Float by property(0f, RevertStrategy.PRIMITIVE, true, "ImageStickerLayerSettings.SpriteLayer.COLOR_FILTER")
    var saturation: Float by property(0f, RevertStrategy.PRIMITIVE, true, "ImageStickerLayerSettings.SpriteLayer.COLOR_FILTER")

    override fun isTransformable(): Boolean = true

    fun getBackgroundRemovalSupport(): StickerTriState {
        return backgroundRemovalSupport
    }

    /**
     * Use to get the current sticker asset.
     */
    open val currentStickerAsset: ImageStickerAsset
        get() = run {
            // For a multi-image asset this builds the variant at variantIndex, falling back to the
            // parent asset when createAsset yields null; any other asset is returned as stored.
            val stickerAsset: ImageStickerAsset? = stickerConfigValue
            return@run if (stickerAsset is MultiImageStickerAsset) {
                stickerAsset.createAsset(variantIndex) ?: stickerConfigValue!!
            } else {
                stickerConfigValue!!
            }
        }

    /**
     * Counts as a sticker layer only when the STICKER feature is available.
     */
    final override fun isStickerLayer(): Boolean = hasFeature(Feature.STICKER)

    override val optionsToolId: String?
        get() = "imgly_tool_sticker_options"

    /**
     * The clamped sticker scale value.
     */
    val clampedStickerSize: Double
        get() {
            // A stored 3.0 reads as 2.5, and 0.01 reads as 0.05, with the default bounds.
            return stickerSizeValue.clamp(
                minAspect,
                maxAspect
            )
        }

    override val aspectScale: Float
        get() = 1f

    /**
     * The currently selected variant index, never below zero.
     */
    var variantIndex: Int
        get() = variantValue
        set(value) {
            // Only the lower bound is enforced here, so -2 becomes 0. cycleVariant and
            // updateStickerSource keep the upper end in range with a modulo.
            variantValue = value.coerceAtLeast(0)
        }

    override fun toEventKey(event: String): String =
        "ImageStickerLayerSettings." + event

    /**
     * Returns true if there are variants, else false.
     */
    fun hasVariants(): Boolean = variantCount > 1

    /**
     * If the current asset is one variant of a multi-image parent, resolveParentAsset has already
     * set variantIndex, and the parent is then installed through updateStickerSource. Otherwise
     * the count is taken straight from the stored asset.
     */
    override fun createLayerInstance(): LayerCallbacks {
        val parentAsset = resolveParentAsset(currentStickerAsset)
        if (parentAsset != currentStickerAsset) {
            updateStickerSource(parentAsset)
        } else {
            variantCount = stickerConfigValue!!.version
        }
        // Only ClassNotFoundException is caught, so other reflection failures, such as a missing
        // constructor, propagate to the caller.
        if (product == ProductType.VESDK) {
            try {
                val constructor = Class.forName("ly.img.android.pesdk.backend.layer.AnimatedStickerGlLayer").getConstructor(
                    StateHandler::class.java,
                    ImageStickerLayerSettings::class.java
                )
                return constructor.newInstance(stateHandler!!, this) as LayerCallbacks
            } catch (e: ClassNotFoundException) {
                // Falls back to the static sticker layer below.
            }
        }
        return ImageStickerLayer(stateHandler!!, this)
    }

    fun cycleVariant() {
        // Wraps around: with three variants, index 2 becomes 0; with one variant the index stays
        // 0.
        variantIndex = (variantIndex + 1) % variantCount
        notifyChange("ImageStickerLayerSettings.CONFIG")
    }

    /**
     * Notify the observers that the config model was updated.
     */
    fun notifyConfigChanged() {
        notifyChange("ImageStickerLayerSettings.CONFIG")
    }

    open fun updateStickerSource(rawValue: ImageStickerAsset) {
        // System.identityHashCode(null) is 0, so every call builds the same task name.
        val runtimeSwitch = "Set_Sticker_Source" + System.identityHashCode(
            null
        )
        object : ThreadUtils.BackgroundTask(runtimeSwitch) {
            override fun run() {
                stateLock.withLock {
                    val newConfig = resolveParentAsset(rawValue)
                    // A swap between animated (GIF) and static sources needs the layer to be rebuilt.
                    var isSourceChanged = false
                    // The first assignment, with no previous asset, never counts as a source swap.
                    if (stickerConfigValue != null) {
                        val x1 = newConfig.source.imageFormat == ImageFileFormat.GIF
                        val x2 = stickerConfigValue?.source?.imageFormat == ImageFileFormat.GIF
                        if (x1 != x2) {
                            isSourceChanged = true
                        }
                    }
                    // The layer is told the swap is starting, then settingsLock is taken before
                    // onSourceSwapLocked, and the lock is released before onSourceSwapEnd.
                    if (isSourceChanged) {
                        onSourceSwapStart()
                        settingsLock.lock()
                        onSourceSwapLocked()
                    }
                    stickerConfigValue = newConfig
                    variantCount = newConfig.version
                    // Keeps the index inside the new range: index 4 with a new version of 3
                    // becomes 1.
                    variantIndex = variantIndex % newConfig.version
                    if (isSourceChanged) {
                        settingsLock.unlock()
                        onSourceSwapEnd()
                    }
                    // Fires even when the resolved asset equals the old one.
                    notifyChange("ImageStickerLayerSettings.CONFIG")
                }
            }
        }.start()
    }

    /**
     * UNKNOWN is stored but fires no event.
     */
    fun setBackgroundRemovalSupport(support: StickerTriState) {
        backgroundRemovalSupport = support
        if (support == StickerTriState.YES) {
            notifyChange("ImageStickerLayerSettings.BG_REMOVAL_SUPPORTED")
        } else if (support == StickerTriState.NO) {
            notifyChange("ImageStickerLayerSettings.BG_REMOVAL_UNSUPPORTED")
        }
    }

    /**
     * The scale is stored raw and clamped only on read. freeze is set and two placement events
     * fire; this is returned so calls can be chained.
     */
    open fun configure(
        positionX: Double,
        positionY: Double,
        rotate: Float,
        scale: Double
    ): ImageStickerLayerSettings {
        this.scrollX = positionX
        this.scrollY = positionY
        this.stickerSizeValue = scale
        this.rotate = rotate
        freeze = true
        notifyChange("ImageStickerLayerSettings.SpriteLayer.POSITION")
        notifyChange("ImageStickerLayerSettings.SpriteLayer.PLACEMENT_INVALID")
        return this
    }

    fun toggleRemoveBackground() {
        removeBackground = !removeBackground
    }

    public override fun clone(): Any {
        return super.clone()
    }

    override fun getLayerTypeId(): Int? = 4

    override fun isCroppable() = false

    override fun describeContents(): Int = 0

    /**
     * Looks up the asset's parent in AssetConfig and scans its variants by id. On a match it sets
     * variantIndex as a side effect and returns the parent. For example, a parent of version 3
     * whose variant 2 has this id sets the index to 2. Otherwise, with no parent or no match, the
     * asset is returned unchanged.
     */
    private fun resolveParentAsset(asset: ImageStickerAsset): ImageStickerAsset {
        val parent = asset.parentId
        if (parent != null) {
            val parentAsset =
                getStateModel(AssetConfig::class).findAsset(ImageStickerAsset::class.java, parent)
                if (parentAsset is MultiImageStickerAsset) {
                    for (i in 0 until parentAsset.version) {
                        if (parentAsset.createAsset(i).id == asset.id) {
                            variantIndex = i
                            return parentAsset
                        }
                    }
                }
        }

        return asset
    }
}
