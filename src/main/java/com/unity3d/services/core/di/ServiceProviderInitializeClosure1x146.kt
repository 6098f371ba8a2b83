/*
 * Provides InitializeStateCreate, built with the registry's ISDKDispatchers and requested in turn
 * by InitializeSDK's provider as its create step.
 */
package com.unity3d.services.core.di

import com.unity3d.services.core.domain.ISDKDispatchers
import com.unity3d.services.core.domain.task.InitializeStateCreate

internal class ServiceProviderInitializeClosure1x146(
    private val registry: ServicesRegistry
) : () -> InitializeStateCreate {

    override fun invoke(): InitializeStateCreate = InitializeStateCreate(
        sdkDispatchers = registry.resolveService(ServiceKey("", ISDKDispatchers::class))
    )
}
