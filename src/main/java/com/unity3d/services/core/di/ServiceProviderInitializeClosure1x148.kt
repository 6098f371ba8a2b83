/*
 * Provides InitializeStateLoadCache, constructed with the ISDKDispatchers from the registry and
 * resolved by InitializeSDK's provider as its cache-loading step.
 */
package com.unity3d.services.core.di

import com.unity3d.services.core.domain.ISDKDispatchers
import com.unity3d.services.core.domain.task.InitializeStateLoadCache

internal class ServiceProviderInitializeClosure1x148(
    private val registry: ServicesRegistry
) : () -> InitializeStateLoadCache {

    override fun invoke(): InitializeStateLoadCache = InitializeStateLoadCache(
        sdkDispatchers = registry.resolveService(ServiceKey("", ISDKDispatchers::class))
    )
}
