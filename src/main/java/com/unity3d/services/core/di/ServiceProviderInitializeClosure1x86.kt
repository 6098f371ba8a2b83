/*
 * Builds GetIsFileCache on demand by handing the registry's CacheRepository and
 * SendDiagnosticEvent to CommonGetIsFileCache.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.CacheRepository
import com.unity3d.ads.core.domain.CommonGetIsFileCache
import com.unity3d.ads.core.domain.GetIsFileCache
import com.unity3d.ads.core.domain.SendDiagnosticEvent

import kotlin.jvm.functions.Function0

internal class ServiceProviderInitializeClosure1x86(private val registry: ServicesRegistry) :
    Function0<GetIsFileCache> {
    override fun invoke(): GetIsFileCache {
        // It uses the same two lookups as the CacheFile and ClearCache factories, so they depend
        // on the same registrations.
        return CommonGetIsFileCache(
            registry.resolveService(ServiceKey("", CacheRepository::class)),
            registry.resolveService(ServiceKey("", SendDiagnosticEvent::class))
        )
    }
}
