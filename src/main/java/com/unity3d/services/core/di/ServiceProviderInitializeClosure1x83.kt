/*
 * Builds GetInitializationData on demand from the registry's initialization request payload
 * builder and its universal request shared data, combined in an AndroidGetInitializationData.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.AndroidGetInitializationData
import com.unity3d.ads.core.domain.GetInitializationData
import com.unity3d.ads.core.domain.GetInitializationRequestPayload
import com.unity3d.ads.core.domain.GetUniversalRequestSharedData

import kotlin.jvm.functions.Function0

internal class ServiceProviderInitializeClosure1x83(private val registry: ServicesRegistry) :
    Function0<GetInitializationData> {
    override fun invoke(): GetInitializationData {
        // GetInitializationRequestPayload is the type built by
        // ServiceProviderInitializeClosure1x84, and BuildHeaderBiddingToken's factory resolves the
        // type returned here.
        return AndroidGetInitializationData(
            registry.resolveService(ServiceKey("", GetInitializationRequestPayload::class)),
            registry.resolveService(ServiceKey("", GetUniversalRequestSharedData::class))
        )
    }
}
