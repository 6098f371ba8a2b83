/*
 * Provides the GatewayClient as a CommonGatewayClient, assembled from the HTTP client, the
 * universal-response handler, the diagnostic sender and the session repository found in the
 * registry.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.HandleGatewayUniversalResponse
import com.unity3d.ads.core.domain.SendDiagnosticEvent
import com.unity3d.ads.gatewayclient.CommonGatewayClient
import com.unity3d.ads.gatewayclient.GatewayClient
import com.unity3d.services.core.network.core.HttpClient

internal class ServiceProviderInitializeClosure1x137(
    private val registry: ServicesRegistry
) : () -> GatewayClient {
    /**
     * The declared return type is the GatewayClient interface, so callers see only that contract.
     * A new client is built on each invoke, with its four dependencies resolved in the listed
     * order.
     */
    override fun invoke(): GatewayClient = CommonGatewayClient(
        httpClient = registry.resolveService(ServiceKey("", HttpClient::class)),
        handleGatewayUniversalResponse = registry.resolveService(ServiceKey("", HandleGatewayUniversalResponse::class)),
        sendDiagnosticEvent = registry.resolveService(ServiceKey("", SendDiagnosticEvent::class)),
        sessionRepository = registry.resolveService(ServiceKey("", SessionRepository::class)),
    )
}
