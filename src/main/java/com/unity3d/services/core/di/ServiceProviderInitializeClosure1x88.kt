/*
 * Builds the GetRequestPolicy service on demand as a GetAdRequestPolicy over the registry's
 * SessionRepository.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.GetAdRequestPolicy
import com.unity3d.ads.core.domain.GetRequestPolicy

import kotlin.jvm.functions.Function0

internal class ServiceProviderInitializeClosure1x88(private val registry: ServicesRegistry) :
    Function0<GetRequestPolicy> {
    override fun invoke(): GetRequestPolicy {
        // The Refresh factory resolves GetRequestPolicy under the name "ad_req".
        return GetAdRequestPolicy(
            registry.resolveService(ServiceKey("", SessionRepository::class))
        )
    }
}
