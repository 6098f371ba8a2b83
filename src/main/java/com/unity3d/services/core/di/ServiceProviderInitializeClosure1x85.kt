/*
 * Builds GetInitializationState on demand by wrapping the registry's SessionRepository in a
 * CommonGetInitializationState.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.CommonGetInitializationState
import com.unity3d.ads.core.domain.GetInitializationState

import kotlin.jvm.functions.Function0

internal class ServiceProviderInitializeClosure1x85(private val registry: ServicesRegistry) :
    Function0<GetInitializationState> {
    override fun invoke(): GetInitializationState {
        // The SetInitializationState factory resolves the same SessionRepository key, so the
        // getter and setter services share that lookup.
        return CommonGetInitializationState(
            registry.resolveService(ServiceKey("", SessionRepository::class))
        )
    }
}
