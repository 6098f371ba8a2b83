/*
 * Makes a StoreEventListenerFactory from the StoreWebViewEventSender resolved at invoke time, the
 * same sender type that ServiceProviderInitializeClosure1x152 constructs from an IEventSender.
 */
package com.unity3d.services.core.di

import com.unity3d.services.store.StoreWebViewEventSender
import com.unity3d.services.store.core.StoreEventListenerFactory

internal class ServiceProviderInitializeClosure1x154(
    private val registry: ServicesRegistry
) : () -> StoreEventListenerFactory {
    override fun invoke(): StoreEventListenerFactory {
        return StoreEventListenerFactory(
                
                registry.resolveService(ServiceKey("", StoreWebViewEventSender::class)) as StoreWebViewEventSender
            )
    }
}
