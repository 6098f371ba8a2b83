/*
 * Provides InitializeStateComplete, constructed with the registry's ISDKDispatchers.
 * InitializeSDK's provider resolves it as its completion step.
 */
package com.unity3d.services.core.di

import com.unity3d.services.core.domain.ISDKDispatchers
import com.unity3d.services.core.domain.task.InitializeStateComplete

internal class ServiceProviderInitializeClosure1x143(
    private val registry: ServicesRegistry
) : () -> InitializeStateComplete {

    override fun invoke(): InitializeStateComplete = InitializeStateComplete(
        sdkDispatchers = registry.resolveService(ServiceKey("", ISDKDispatchers::class))
    )
}
