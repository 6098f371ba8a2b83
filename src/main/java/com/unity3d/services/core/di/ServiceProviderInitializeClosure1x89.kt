/*
 * Builds GetAdDataRefreshRequest on demand. It resolves the universal request builder and the
 * session, device and campaign repositories, then combines them in GetAndroidAdDataRefreshRequest.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.CampaignRepository
import com.unity3d.ads.core.data.repository.DeviceInfoRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.GetAdDataRefreshRequest
import com.unity3d.ads.core.domain.GetAndroidAdDataRefreshRequest
import com.unity3d.ads.core.domain.GetUniversalRequestForPayLoad

import kotlin.jvm.functions.Function0

internal class ServiceProviderInitializeClosure1x89(private val registry: ServicesRegistry) :
    Function0<GetAdDataRefreshRequest> {
    override fun invoke(): GetAdDataRefreshRequest {
        // The Refresh factory asks the registry for GetAdDataRefreshRequest, the type this class
        // returns. The four lookups here run in argument order and must match the constructor's
        // parameter order.
        return GetAndroidAdDataRefreshRequest(
            registry.resolveService(ServiceKey("", GetUniversalRequestForPayLoad::class)),
            registry.resolveService(ServiceKey("", SessionRepository::class)),
            registry.resolveService(ServiceKey("", DeviceInfoRepository::class)),
            registry.resolveService(ServiceKey("", CampaignRepository::class)),
        )
    }
}
