/*
 * Creates a new BackgroundWorker on every invocation, bound to the Context resolved from the
 * registry.
 */
package com.unity3d.services.core.di

import android.content.Context

import com.unity3d.ads.core.domain.work.BackgroundWorker

internal class ServiceProviderInitializeClosure1x135(
    private val registry: ServicesRegistry
) :
    () -> BackgroundWorker {

    override fun invoke(): BackgroundWorker = BackgroundWorker(
        context = registry.resolveService(ServiceKey("", Context::class))
    )
}
