/*
 * Builds InitializeStateConfig from the registry's ISDKDispatchers and
 * InitializeStateConfigWithLoader. The latter is assembled by its own provider from network-error,
 * token-storage and metrics dependencies.
 */
package com.unity3d.services.core.di

import com.unity3d.services.core.domain.ISDKDispatchers
import com.unity3d.services.core.domain.task.InitializeStateConfig
import com.unity3d.services.core.domain.task.InitializeStateConfigWithLoader

internal class ServiceProviderInitializeClosure1x144(
    private val registry: ServicesRegistry
) : () -> InitializeStateConfig {

    override fun invoke(): InitializeStateConfig = InitializeStateConfig(
        sdkDispatchers = registry.resolveService(ServiceKey("", ISDKDispatchers::class)),
        initializeStateConfigWithLoader = registry.resolveService(ServiceKey("", InitializeStateConfigWithLoader::class))
    )
}
