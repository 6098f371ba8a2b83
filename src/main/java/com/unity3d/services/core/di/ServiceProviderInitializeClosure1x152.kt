/*
 * Produces a StoreWebViewEventSender around the IEventSender resolved from the registry; the
 * as-cast throws ClassCastException if that key yields another type.
 */
package com.unity3d.services.core.di

import com.unity3d.services.core.webview.bridge.IEventSender
import com.unity3d.services.store.StoreWebViewEventSender

internal class ServiceProviderInitializeClosure1x152(
    private val registry: ServicesRegistry
) : () -> StoreWebViewEventSender {
    override fun invoke(): StoreWebViewEventSender {
        return StoreWebViewEventSender(
                
                registry.resolveService(ServiceKey("", IEventSender::class)) as IEventSender
            )
    }
}
