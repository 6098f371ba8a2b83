/*
 * Supplies InitializeStateConfigWithLoader, combining the dispatchers, the network-error step,
 * token storage and the SDK metrics sender from the registry. InitializeStateConfig's provider
 * resolves the result.
 */
package com.unity3d.services.core.di

import com.unity3d.services.ads.token.TokenStorage
import com.unity3d.services.core.domain.ISDKDispatchers
import com.unity3d.services.core.domain.task.InitializeStateConfigWithLoader
import com.unity3d.services.core.domain.task.InitializeStateNetworkError
import com.unity3d.services.core.request.metrics.SDKMetricsSender

internal class ServiceProviderInitializeClosure1x145(
    private val registry: ServicesRegistry
) : () -> InitializeStateConfigWithLoader {

    /**
     * InitializeStateNetworkError is requested here with the same key that
     * InitializeStateLoadWeb's provider uses for it.
     */
    override fun invoke(): InitializeStateConfigWithLoader = InitializeStateConfigWithLoader(
        sdkDispatchers = registry.resolveService(ServiceKey("", ISDKDispatchers::class)),
        initializeStateNetworkError = registry.resolveService(ServiceKey("", InitializeStateNetworkError::class)),
        tokenStorage = registry.resolveService(ServiceKey("", TokenStorage::class)),
        sdkMetricsSender = registry.resolveService(ServiceKey("", SDKMetricsSender::class)),
    )
}
