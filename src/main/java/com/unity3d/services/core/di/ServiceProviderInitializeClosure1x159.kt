package com.unity3d.services.core.di

import La.I
import android.content.Context
import com.unity3d.ads.adplayer.AndroidWebViewClient
import com.unity3d.ads.core.domain.AndroidGetWebViewContainerUseCase
import com.unity3d.ads.core.domain.SendWebViewClientErrorDiagnostics

internal class ServiceProviderInitializeClosure1x159(
    private val registry: ServicesRegistry
) : () -> AndroidGetWebViewContainerUseCase {
    override fun invoke(): AndroidGetWebViewContainerUseCase {
        // Both dispatcher arguments share type I, so swapping the main_dispatcher and
        // default_dispatcher keys would still compile; the constructor tells them apart only by
        // position, fourth then fifth.
        return AndroidGetWebViewContainerUseCase(
                
                registry.resolveService(ServiceKey("", Context::class)) as Context,
                registry.resolveService(ServiceKey("", AndroidWebViewClient::class)) as AndroidWebViewClient,
                registry.resolveService(ServiceKey("", SendWebViewClientErrorDiagnostics::class)) as SendWebViewClientErrorDiagnostics,
                registry.resolveService(ServiceKey("main_dispatcher", I::class)) as I,
                registry.resolveService(ServiceKey("default_dispatcher", I::class)) as I
            )
    }
}
