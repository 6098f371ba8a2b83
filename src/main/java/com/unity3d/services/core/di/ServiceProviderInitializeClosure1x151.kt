/*
 * Creates a StoreMonitor on each call from the StoreExceptionHandler the registry resolves; the
 * lookup happens inside invoke, so building the closure needs no handler yet.
 */
package com.unity3d.services.core.di

import com.unity3d.services.store.StoreMonitor
import com.unity3d.services.store.core.StoreExceptionHandler

internal class ServiceProviderInitializeClosure1x151(
    private val registry: ServicesRegistry
) : () -> StoreMonitor {
    override fun invoke(): StoreMonitor {
        return StoreMonitor(
                
                registry.resolveService(ServiceKey("", StoreExceptionHandler::class)) as StoreExceptionHandler
            )
    }
}
