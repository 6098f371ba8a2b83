/*
 * Binds the AwaitInitialization interface to CommonAwaitInitialization, built around the
 * SessionRepository the registry yields on each invoke.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.AwaitInitialization
import com.unity3d.ads.core.domain.CommonAwaitInitialization

internal class ServiceProviderInitializeClosure1x161(
    private val registry: ServicesRegistry
) : () -> AwaitInitialization {
    override fun invoke(): AwaitInitialization {
        // The GetAsyncHeaderBiddingToken factory in this package resolves AwaitInitialization by
        // this interface key.
        return CommonAwaitInitialization(
                
                registry.resolveService(ServiceKey("", SessionRepository::class)) as SessionRepository
            )
    }
}
