/*
 * Assembles InitializeSDK from the dispatchers, the local-config loader and seven initialize-state
 * steps, all looked up in the registry when invoked. Neighbouring providers build several of these
 * steps: InitializeStateConfig, Create, Error, LoadCache, LoadWeb and Complete each take
 * ISDKDispatchers, and ConfigFileFromLocalStorage has its own provider.
 */
package com.unity3d.services.core.di

import com.unity3d.services.core.domain.ISDKDispatchers
import com.unity3d.services.core.domain.task.ConfigFileFromLocalStorage
import com.unity3d.services.core.domain.task.InitializeSDK
import com.unity3d.services.core.domain.task.InitializeStateComplete
import com.unity3d.services.core.domain.task.InitializeStateConfig
import com.unity3d.services.core.domain.task.InitializeStateCreate
import com.unity3d.services.core.domain.task.InitializeStateError
import com.unity3d.services.core.domain.task.InitializeStateLoadCache
import com.unity3d.services.core.domain.task.InitializeStateLoadWeb
import com.unity3d.services.core.domain.task.InitializeStateReset

/**
 * Holds only the registry, so every dependency is resolved at invoke time rather than when this
 * provider is created.
 */
internal class ServiceProviderInitializeClosure1x142(
    private val registry: ServicesRegistry,
) : () -> InitializeSDK {

    /**
     * InitializeStateConfig's provider in turn resolves InitializeStateConfigWithLoader. That
     * provider then resolves InitializeStateNetworkError, TokenStorage and SDKMetricsSender, so
     * invoking this provider reaches deep into the registry.
     */
    override fun invoke(): InitializeSDK = InitializeSDK(
        sdkDispatchers = registry.resolveService(ServiceKey("", ISDKDispatchers::class)),
        configFileFromLocalStorage = registry.resolveService(ServiceKey("", ConfigFileFromLocalStorage::class)),
        initializeStateReset = registry.resolveService(ServiceKey("", InitializeStateReset::class)),
        initializeStateError = registry.resolveService(ServiceKey("", InitializeStateError::class)),
        initializeStateConfig = registry.resolveService(ServiceKey("", InitializeStateConfig::class)),
        initializeStateCreate = registry.resolveService(ServiceKey("", InitializeStateCreate::class)),
        initializeStateLoadCache = registry.resolveService(ServiceKey("", InitializeStateLoadCache::class)),
        initializeStateLoadWeb = registry.resolveService(ServiceKey("", InitializeStateLoadWeb::class)),
        initializeStateComplete = registry.resolveService(ServiceKey("", InitializeStateComplete::class))
    )
}
