/*
 * Supplies ConfigFileFromLocalStorage, built with the ISDKDispatchers resolved from the registry.
 * InitializeSDK's provider in turn resolves this type from the same registry.
 */
package com.unity3d.services.core.di

import com.unity3d.services.core.domain.ISDKDispatchers
import com.unity3d.services.core.domain.task.ConfigFileFromLocalStorage

internal class ServiceProviderInitializeClosure1x141(
    private val registry: ServicesRegistry
) : () -> ConfigFileFromLocalStorage {

    override fun invoke(): ConfigFileFromLocalStorage = ConfigFileFromLocalStorage(
        sdkDispatchers = registry.resolveService(ServiceKey("", ISDKDispatchers::class))
    )
}
