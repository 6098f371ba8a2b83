/*
 * Builds the ClearCache service on demand by giving CommonClearCache the registry's
 * CacheRepository and SendDiagnosticEvent.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.CacheRepository
import com.unity3d.ads.core.domain.ClearCache
import com.unity3d.ads.core.domain.CommonClearCache
import com.unity3d.ads.core.domain.SendDiagnosticEvent

import kotlin.jvm.functions.Function0

internal class ServiceProviderInitializeClosure1x79(private val registry: ServicesRegistry) :
    Function0<ClearCache> {
    override fun invoke(): ClearCache {
        // Each invoke call constructs a fresh CommonClearCache around whatever the registry
        // returns for the two keys.
        return CommonClearCache(
            registry.resolveService(ServiceKey("", CacheRepository::class)),
            registry.resolveService(ServiceKey("", SendDiagnosticEvent::class))
        )
    }
}
