/*
 * Exposes GetAsyncHeaderBiddingToken as a CommonInitAwaitingGetHeaderBiddingToken, which receives
 * the plain GetHeaderBiddingToken together with a SendDiagnosticEvent, GetInitializationState,
 * AwaitInitialization and the SessionRepository, each resolved from the registry when invoke runs.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.AwaitInitialization
import com.unity3d.ads.core.domain.CommonInitAwaitingGetHeaderBiddingToken
import com.unity3d.ads.core.domain.GetAsyncHeaderBiddingToken
import com.unity3d.ads.core.domain.GetHeaderBiddingToken
import com.unity3d.ads.core.domain.GetInitializationState
import com.unity3d.ads.core.domain.SendDiagnosticEvent

internal class ServiceProviderInitializeClosure1x162(
    private val registry: ServicesRegistry
) : () -> GetAsyncHeaderBiddingToken {
    override fun invoke(): GetAsyncHeaderBiddingToken {
        // AwaitInitialization is resolved by its interface, so this object receives whichever
        // binding the registry holds for it, such as the CommonAwaitInitialization built by
        // ServiceProviderInitializeClosure1x161.
        return CommonInitAwaitingGetHeaderBiddingToken(
                
                registry.resolveService(ServiceKey("", GetHeaderBiddingToken::class)) as GetHeaderBiddingToken,
                registry.resolveService(ServiceKey("", SendDiagnosticEvent::class)) as SendDiagnosticEvent,
                registry.resolveService(ServiceKey("", GetInitializationState::class)) as GetInitializationState,
                registry.resolveService(ServiceKey("", AwaitInitialization::class)) as AwaitInitialization,
                registry.resolveService(ServiceKey("", SessionRepository::class)) as SessionRepository
            )
    }
}
