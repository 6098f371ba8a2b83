/*
 * Builds GetInitializationRequestPayload on demand by resolving client info, the session and
 * device repositories and the legacy consent repository, then passing them to
 * AndroidGetInitializationRequestPayload.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.DeviceInfoRepository
import com.unity3d.ads.core.data.repository.LegacyUserConsentRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.AndroidGetInitializationRequestPayload
import com.unity3d.ads.core.domain.GetClientInfo
import com.unity3d.ads.core.domain.GetInitializationRequestPayload

import kotlin.jvm.functions.Function0

internal class ServiceProviderInitializeClosure1x84(private val registry: ServicesRegistry) :
    Function0<GetInitializationRequestPayload> {
    override fun invoke(): GetInitializationRequestPayload {
        // Each invoke repeats all four lookups, so every one must be registered by then. The order
        // follows AndroidGetInitializationRequestPayload's parameters.
        return AndroidGetInitializationRequestPayload(
            registry.resolveService(ServiceKey("", GetClientInfo::class)),
            registry.resolveService(ServiceKey("", SessionRepository::class)),
            registry.resolveService(ServiceKey("", DeviceInfoRepository::class)),
            registry.resolveService(ServiceKey("", LegacyUserConsentRepository::class))
        )
    }
}
