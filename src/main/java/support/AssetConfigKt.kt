package support

import kotlin.reflect.KClass
import ly.img.android.pesdk.backend.model.config.AbstractAsset
import ly.img.android.pesdk.backend.model.state.AssetConfig

/**
 * Gets an asset with a particular id from this config.
 * If the given asset is not found, a [RuntimeException] is thrown.
 *
 * @param classRef The type of the asset
 * @param id The assets unique identifier string
 * @return The underlying asset
 */
fun AssetConfig.getRequiredAsset(
  classRef: KClass<out AbstractAsset>,
  id: String
): AbstractAsset {
  return findAsset(classRef.java, id) ?: throw RuntimeException(
    "Does not found required Asset of type \"${classRef.java.simpleName}\"" + " with id \"$id\" "
  )
}
