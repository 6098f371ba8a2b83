// Stand-in for the ad SDK's initialization steps: each built one holds the services it is given.
package com.unity3d.services.core.domain.task

import com.unity3d.services.ads.token.TokenStorage
import com.unity3d.services.core.domain.ISDKDispatchers
import com.unity3d.services.core.network.core.HttpClient
import com.unity3d.services.core.request.metrics.SDKMetricsSender

interface InitializeStateNetworkError

/**
 * Each of these classes only keeps the dispatchers and steps it is given; in the Unity Ads SDK
 * they are tasks that do their initialization work when run.
 */
class ConfigFileFromLocalStorage(val sdkDispatchers: ISDKDispatchers)

class InitializeSDK(
    val sdkDispatchers: ISDKDispatchers,
    val configFileFromLocalStorage: ConfigFileFromLocalStorage,
    val initializeStateReset: InitializeStateReset,
    val initializeStateError: InitializeStateError,
    val initializeStateConfig: InitializeStateConfig,
    val initializeStateCreate: InitializeStateCreate,
    val initializeStateLoadCache: InitializeStateLoadCache,
    val initializeStateLoadWeb: InitializeStateLoadWeb,
    val initializeStateComplete: InitializeStateComplete,
)

class InitializeStateComplete(val sdkDispatchers: ISDKDispatchers)

class InitializeStateConfig(
    val sdkDispatchers: ISDKDispatchers,
    val initializeStateConfigWithLoader: InitializeStateConfigWithLoader,
)

class InitializeStateConfigWithLoader(
    val sdkDispatchers: ISDKDispatchers,
    val initializeStateNetworkError: InitializeStateNetworkError,
    val tokenStorage: TokenStorage,
    val sdkMetricsSender: SDKMetricsSender,
)

class InitializeStateCreate(val sdkDispatchers: ISDKDispatchers)

class InitializeStateError(val sdkDispatchers: ISDKDispatchers)

class InitializeStateLoadCache(val sdkDispatchers: ISDKDispatchers)

class InitializeStateLoadWeb(
    val sdkDispatchers: ISDKDispatchers,
    val initializeStateNetworkError: InitializeStateNetworkError,
    val httpClient: HttpClient,
)

class InitializeStateReset(val sdkDispatchers: ISDKDispatchers)
