// Stand-in for the ad SDK's ad player types that its service closures build or resolve.
package com.unity3d.ads.adplayer

import La.I
import La.M_2
import com.unity3d.ads.core.domain.GetCachedAsset

class AdPlayerScope(val defaultDispatcher: I) : M_2

class AndroidWebViewClient(
    val getWebViewCacheAssetLoader: GetWebViewCacheAssetLoader,
    val getAdAssetLoader: GetAdAssetLoader,
    val getCachedAsset: GetCachedAsset,
)

interface GetAdAssetLoader

interface GetWebViewCacheAssetLoader
