/*
 * Binds HandleGatewayAdResponse to HandleGatewayAndroidAdResponse, collecting eleven collaborators
 * from the registry when invoked. Several are types produced by other factories in this package,
 * including AndroidGetWebViewContainerUseCase, HandleInvocationsFromAdViewer, AdPlayerScope and
 * GetAdPlayer, so this closure depends on a deep part of the graph. The Load factory in turn
 * resolves HandleGatewayAdResponse by its interface key, so it receives whatever the registry
 * binds there.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.adplayer.AdPlayerScope
import com.unity3d.ads.core.data.repository.AdRepository
import com.unity3d.ads.core.data.repository.CampaignRepository
import com.unity3d.ads.core.data.repository.DeviceInfoRepository
import com.unity3d.ads.core.domain.AndroidGetWebViewContainerUseCase
import com.unity3d.ads.core.domain.GetAdPlayer
import com.unity3d.ads.core.domain.GetLatestWebViewConfiguration
import com.unity3d.ads.core.domain.GetWebViewBridgeUseCase
import com.unity3d.ads.core.domain.HandleGatewayAdResponse
import com.unity3d.ads.core.domain.HandleGatewayAndroidAdResponse
import com.unity3d.ads.core.domain.HandleInvocationsFromAdViewer
import com.unity3d.ads.core.domain.SendDiagnosticEvent
import com.unity3d.ads.core.domain.events.GetOperativeEventApi

/**
 * Holds only the registry reference; none of the eleven lookups happens at construction, only
 * inside invoke.
 */
internal class ServiceProviderInitializeClosure1x164(
    private val registry: ServicesRegistry
) : () -> HandleGatewayAdResponse {
    override fun invoke(): HandleGatewayAdResponse {
        // Every key here uses the same empty name, so only the class separates the eleven lookups;
        // AndroidGetWebViewContainerUseCase is looked up by its concrete class, and the
        // AdPlayerScope result is cast to AdPlayerScope itself.
        return HandleGatewayAndroidAdResponse(
                
                registry.resolveService(ServiceKey("", AdRepository::class)) as AdRepository,
                registry.resolveService(ServiceKey("", AndroidGetWebViewContainerUseCase::class)) as AndroidGetWebViewContainerUseCase,
                registry.resolveService(ServiceKey("", GetWebViewBridgeUseCase::class)) as GetWebViewBridgeUseCase,
                registry.resolveService(ServiceKey("", DeviceInfoRepository::class)) as DeviceInfoRepository,
                registry.resolveService(ServiceKey("", HandleInvocationsFromAdViewer::class)) as HandleInvocationsFromAdViewer,
                registry.resolveService(ServiceKey("", CampaignRepository::class)) as CampaignRepository,
                registry.resolveService(ServiceKey("", SendDiagnosticEvent::class)) as SendDiagnosticEvent,
                registry.resolveService(ServiceKey("", GetOperativeEventApi::class)) as GetOperativeEventApi,
                registry.resolveService(ServiceKey("", GetLatestWebViewConfiguration::class)) as GetLatestWebViewConfiguration,
                registry.resolveService(ServiceKey("", AdPlayerScope::class)) as AdPlayerScope,
                registry.resolveService(ServiceKey("", GetAdPlayer::class)) as GetAdPlayer
            )
    }
}
