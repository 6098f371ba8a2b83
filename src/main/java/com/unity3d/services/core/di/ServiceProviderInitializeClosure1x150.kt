/*
 * Supplies a new InitializeStateReset on each call, wiring in the ISDKDispatchers the registry
 * resolves at that moment; nothing is resolved when the closure is built.
 */
package com.unity3d.services.core.di

import com.unity3d.services.core.domain.ISDKDispatchers
import com.unity3d.services.core.domain.task.InitializeStateReset

internal class ServiceProviderInitializeClosure1x150(
    private val registry: ServicesRegistry
) : () -> InitializeStateReset {
    override fun invoke(): InitializeStateReset {
        return InitializeStateReset(
                
                registry.resolveService(ServiceKey("", ISDKDispatchers::class)) as ISDKDispatchers
            )
    }
}
