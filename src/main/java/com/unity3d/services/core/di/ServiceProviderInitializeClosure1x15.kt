package com.unity3d.services.core.di

import H0.f_2
import La.I
import android.content.Context

internal class ServiceProviderInitializeClosure1x15(
        private val moduleInstance: UnityAdsModule, 
    private val registry: ServicesRegistry
) : () -> f_2 {
    override fun invoke(): f_2 {
        return moduleInstance
            .privacyDataStore(
                registry.resolveService(ServiceKey("", Context::class)) as Context,
                registry.resolveService(ServiceKey("io_dispatcher", I::class)) as I
            )
    }
}
