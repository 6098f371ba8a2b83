package com.unity3d.services.core.di

import La.I
import com.unity3d.ads.adplayer.AdPlayerScope

internal class ServiceProviderInitializeClosure1x157(
    private val registry: ServicesRegistry
) : () -> AdPlayerScope {
    override fun invoke(): AdPlayerScope {
        return AdPlayerScope(
                
                registry.resolveService(ServiceKey("default_dispatcher", I::class)) as I
            )
    }
}
