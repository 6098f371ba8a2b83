/*
 * Delegates to UnityAdsModule.gatewayDataStore, passing the registry's Context and the service
 * under the "io_dispatcher" key, and returns the result as f_2.
 */
package com.unity3d.services.core.di

import H0.f_2

import La.I

import android.content.Context

internal class ServiceProviderInitializeClosure1x14(
    private val module: UnityAdsModule,
    private val registry: ServicesRegistry
) : () -> f_2 {
    override fun invoke(): f_2 = module.gatewayDataStore(
        context = registry.resolveService(ServiceKey("", Context::class)),
        ioDispatcher = registry.resolveService(ServiceKey("io_dispatcher", I::class)),
    )
}
