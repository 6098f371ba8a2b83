/*
 * Supplies InitializeStateLoadWeb, the InitializeSDK step that is given the dispatchers, the
 * network-error step and an HTTP client, all resolved from the registry when invoked.
 */
package com.unity3d.services.core.di

import com.unity3d.services.core.domain.ISDKDispatchers
import com.unity3d.services.core.domain.task.InitializeStateLoadWeb
import com.unity3d.services.core.domain.task.InitializeStateNetworkError
import com.unity3d.services.core.network.core.HttpClient

internal class ServiceProviderInitializeClosure1x149(
    private val registry: ServicesRegistry
) : () -> InitializeStateLoadWeb {

    /**
     * HttpClient is looked up here with the same key that GatewayClient's provider uses for its
     * httpClient argument.
     */
    override fun invoke(): InitializeStateLoadWeb = InitializeStateLoadWeb(
        sdkDispatchers = registry.resolveService(ServiceKey("", ISDKDispatchers::class)),
        initializeStateNetworkError = registry.resolveService(ServiceKey("", InitializeStateNetworkError::class)),
        httpClient = registry.resolveService(ServiceKey("", HttpClient::class)),
    )
}
