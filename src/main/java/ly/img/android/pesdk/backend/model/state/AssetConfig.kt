package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.config.AbstractAsset
import ly.img.android.pesdk.backend.model.config.CropAspectAsset
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.linker.ConfigMap
import java.util.HashMap

/**
 * This [ImglySettings] will save all given assets to it.
 * The assets will be structured by their [AbstractAsset.getConfigType].
 */
open class AssetConfig(parcel: Parcel? = null) : ImglySettings(parcel) {

    /**
     * Get the map of all [ConfigMap]'s be a [Class] that contains assets related to it.
     */
    private val assetMaps: HashMap<Class<*>, ConfigMap<*>> by ImglySettings.Value(
        HashMap<Class<*>, ConfigMap<*>>().apply {
            // Seeds the crop aspect map with the free crop followed by fixed ratios; the order
            // added here is the order kept in the ConfigMap.
            this[CropAspectAsset::class.java] = ConfigMap<CropAspectAsset>(CropAspectAsset::class.java).apply {
                add(CropAspectAsset.FREE_CROP)
                add(CropAspectAsset("imgly_crop_1_1", 1, 1, false))
                add(CropAspectAsset("imgly_crop_16_9", 16, 9, false))
                add(CropAspectAsset("imgly_crop_9_16", 9, 16, false))
                add(CropAspectAsset("imgly_crop_4_3", 4, 3, false))
                add(CropAspectAsset("imgly_crop_3_4", 3, 4, false))
                add(CropAspectAsset("imgly_crop_3_2", 3, 2, false))
                add(CropAspectAsset("imgly_crop_2_3", 2, 3, false))
            }
        },
        HashMap::class.java, RevertStrategy.NONE, true, arrayOf<String>(), null, null, null, null, null
    )

    private val resolver: HashMap<Class<*>, ConfigMap<*>> by ImglySettings.Value(
        HashMap<Class<*>, ConfigMap<*>>(),
        HashMap::class.java, RevertStrategy.NONE, true, arrayOf<String>(), null, null, null, null, null
    )

    /**
     * Asset registrations are not saveable settings, so this config is never written out as part
     * of saved settings.
     */
    override fun isSaveable() = false

    /**
     * Add/update/delete a list of assets
     */
    fun updateAssets(delete: Boolean, vararg configs: AbstractAsset) {
        var lastConfUsed: ConfigMap<AbstractAsset>? = null

        for (asset in configs) {
            val configType = asset.getConfigType()!!

            // Looks the ConfigMap up again only when the type changes, so grouping assets of one
            // type together in the call saves map lookups.
            if (lastConfUsed == null || configType != lastConfUsed.getType()) {
                lastConfUsed = getOrCreateConfigMap(configType)
            }

            if (delete) {
                // Deleting an asset of an unregistered type still creates and registers an empty
                // ConfigMap for that type.
                lastConfUsed?.remove(asset)
            } else {
                lastConfUsed?.add(asset)
            }
        }
    }

    fun addAssets(vararg configs: AbstractAsset) {
        updateAssets(false, *configs)
    }

    /**
     * Find a asset of given [type] with the id [uuid]
     * @param uuid the id of the searched asset
     * @param type registered [ConfigMap]'s to use; we wont search for asset not listed by this param.
     * @return Asset by given [uuid]; null if none found
     */
    fun findAsset(type: Class<*>, uuid: String?): AbstractAsset? {
        // Unlike getConfigMap, this never registers a map; an unknown type gives null.
        return assetMaps[type]?.findById(uuid)
    }

    /**
     * Checks if a given Asset exist and return it.
     *
     * @throws RuntimeException If given asset can not be found
     * @return The asset found
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : AbstractAsset> getAsset(type: Class<T>, id: String): T {
        // Use this where a missing asset is a programming error; use findAsset where absence is
        // expected.
        return (findAsset(type, id) ?: throw RuntimeException("No asset found with ID \"" + id + "\" and type \"" + type + "\"")) as T
    }

    /**
     * Returns the [ConfigMap] that is registered for [type] or create and register a new one.
     * @param type The interface that is connected with this [ConfigMap]
     * @return The [ConfigMap] registered for [type]
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : AbstractAsset> getConfigMap(type: Class<T>): ConfigMap<T> {
        return getOrCreateConfigMap(type) as ConfigMap<T>
    }

    @Suppress("UNCHECKED_CAST")
    private fun getOrCreateConfigMap(type: Class<*>): ConfigMap<AbstractAsset> {
        var confMap = assetMaps[type]
        if (confMap == null) {
            // The cast is unchecked; every asset added through updateAssets comes from that
            // asset's own configType, so entries match the map's type.
            confMap = ConfigMap<AbstractAsset>(type as Class<AbstractAsset>)
            assetMaps[type] = confMap
        }

        return confMap as ConfigMap<AbstractAsset>
    }

    override fun clone(): Any {
        return super.clone()
    }

    override fun describeContents(): Int = 0

    companion object {
        /**
         * The static settings creator that is used by [Parcel]
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<AssetConfig> {
            override fun createFromParcel(source: Parcel) = AssetConfig(source)
            override fun newArray(size: Int) = arrayOfNulls<AssetConfig>(size)
        }
    }
}
