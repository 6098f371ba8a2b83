package support

import kotlin.reflect.KClass
import ly.img.android.pesdk.backend.model.config.AbstractAsset
import ly.img.android.pesdk.backend.model.state.AssetConfig

/** The asset of type [classRef] with the id [id] in [config]; throws when there is none. */
@Suppress("UNCHECKED_CAST")
fun <T : AbstractAsset> getRequiredAsset(config: AssetConfig, classRef: KClass<T>, id: String): T =
  config.getRequiredAsset(classRef, id) as T
