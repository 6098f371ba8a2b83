/*
 * Builds an AndroidWebViewClient from two asset loaders and a GetCachedAsset use case, all
 * resolved from the registry when invoke runs.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.adplayer.AndroidWebViewClient
import com.unity3d.ads.adplayer.GetAdAssetLoader
import com.unity3d.ads.adplayer.GetWebViewCacheAssetLoader
import com.unity3d.ads.core.domain.GetCachedAsset

internal class ServiceProviderInitializeClosure1x158(
    private val registry: ServicesRegistry
) : () -> AndroidWebViewClient {
    override fun invoke(): AndroidWebViewClient {
        // The cache loader comes before the ad asset loader to match the constructor; because each
        // key's class matches its cast, a key registered with the wrong type fails at runtime with
        // ClassCastException.
        return AndroidWebViewClient(
                
                registry.resolveService(ServiceKey("", GetWebViewCacheAssetLoader::class)) as GetWebViewCacheAssetLoader,
                registry.resolveService(ServiceKey("", GetAdAssetLoader::class)) as GetAdAssetLoader,
                registry.resolveService(ServiceKey("", GetCachedAsset::class)) as GetCachedAsset
            )
    }
}
