/*
 * Supplies the Load binding as an AndroidLoad assembled from eight registry lookups: the
 * "default_dispatcher" I, ad request and ad player config request builders, a request policy, the
 * gateway response handler, the session repository, the gateway client and the ad repository.
 */
package com.unity3d.services.core.di

import La.I
import com.unity3d.ads.core.data.repository.AdRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.AndroidLoad
import com.unity3d.ads.core.domain.GetAdPlayerConfigRequest
import com.unity3d.ads.core.domain.GetAdRequest
import com.unity3d.ads.core.domain.GetRequestPolicy
import com.unity3d.ads.core.domain.HandleGatewayAdResponse
import com.unity3d.ads.core.domain.Load
import com.unity3d.ads.gatewayclient.GatewayClient

/**
 * Keeps only the registry, so no dependency is fetched at construction; whether each invoke
 * receives shared or new instances is up to resolveService.
 */
internal class ServiceProviderInitializeClosure1x160(
    private val registry: ServicesRegistry
) : () -> Load {
    override fun invoke(): Load {
        return AndroidLoad(
                
                registry.resolveService(ServiceKey("default_dispatcher", I::class)) as I,
                registry.resolveService(ServiceKey("", GetAdRequest::class)) as GetAdRequest,
                registry.resolveService(ServiceKey("", GetAdPlayerConfigRequest::class)) as GetAdPlayerConfigRequest,
                registry.resolveService(ServiceKey("ad_req", GetRequestPolicy::class)) as GetRequestPolicy,
                registry.resolveService(ServiceKey("", HandleGatewayAdResponse::class)) as HandleGatewayAdResponse,
                registry.resolveService(ServiceKey("", SessionRepository::class)) as SessionRepository,
                registry.resolveService(ServiceKey("", GatewayClient::class)) as GatewayClient,
                registry.resolveService(ServiceKey("", AdRepository::class)) as AdRepository
            )
    }
}
