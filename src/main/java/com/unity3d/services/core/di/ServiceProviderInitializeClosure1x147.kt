/*
 * Provides InitializeStateError, built with the registry's ISDKDispatchers. InitializeSDK's
 * provider resolves it as the error step of initialization.
 */
package com.unity3d.services.core.di

import com.unity3d.services.core.domain.ISDKDispatchers
import com.unity3d.services.core.domain.task.InitializeStateError

internal class ServiceProviderInitializeClosure1x147(
    private val registry: ServicesRegistry
) : () -> InitializeStateError {

    override fun invoke(): InitializeStateError = InitializeStateError(
        sdkDispatchers = registry.resolveService(ServiceKey("", ISDKDispatchers::class))
    )
}
