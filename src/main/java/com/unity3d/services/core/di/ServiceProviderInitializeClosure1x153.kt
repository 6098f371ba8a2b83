/*
 * Singleton factory with no registry lookups that returns a new GatewayStoreExceptionHandler on
 * every invoke, exposed only as StoreExceptionHandler.
 */
package com.unity3d.services.core.di

import com.unity3d.services.store.core.GatewayStoreExceptionHandler
import com.unity3d.services.store.core.StoreExceptionHandler

internal object ServiceProviderInitializeClosure1x153 : () -> StoreExceptionHandler {
    override fun invoke(): StoreExceptionHandler {
        return GatewayStoreExceptionHandler()
            
    }
}
