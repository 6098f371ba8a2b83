/*
 * Builds the M_2 value on demand by delegating to UnityAdsModule.loadCoroutineScope with three
 * registry lookups.
 */
package com.unity3d.services.core.di

import La.J_2
import La.M_2
import La.y0

import com.unity3d.services.core.domain.ISDKDispatchers

import kotlin.jvm.functions.Function0

/**
 * The module is kept so that invoke can call into it later.
 */
internal class ServiceProviderInitializeClosure1x8(
    private val moduleInstance: UnityAdsModule,
    private val registry: ServicesRegistry) :
    Function0<M_2> {
    override fun invoke(): M_2 {
        // Here the module instance builds the result, not a direct constructor. The second and
        // third arguments come from the named keys "sdk" and "public_job".
        return moduleInstance.loadCoroutineScope(
            registry.resolveService(ServiceKey("", ISDKDispatchers::class)),
            registry.resolveService(ServiceKey("sdk", J_2::class)),
            registry.resolveService(ServiceKey("public_job", y0::class)),
        )
    }
}
