/*
 * Builds the CacheFile service on demand by handing the registry's CacheRepository and
 * SendDiagnosticEvent to CommonCacheFile.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.CacheRepository
import com.unity3d.ads.core.domain.CacheFile
import com.unity3d.ads.core.domain.CommonCacheFile
import com.unity3d.ads.core.domain.SendDiagnosticEvent

import kotlin.jvm.functions.Function0

internal class ServiceProviderInitializeClosure1x78(private val registry: ServicesRegistry) :
    Function0<CacheFile> {
    override fun invoke(): CacheFile {
        // The ClearCache and GetIsFileCache factories use the same two lookups, so changing how
        // CacheRepository is registered affects all three.
        return CommonCacheFile(
            registry.resolveService(ServiceKey("", CacheRepository::class)),
            registry.resolveService(ServiceKey("", SendDiagnosticEvent::class)),
        )
    }
}
