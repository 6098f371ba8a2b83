/*
 * Builds the Refresh service on demand. When invoke runs, it resolves four dependencies from the
 * registry and passes them in order to AndroidRefresh.
 */
package com.unity3d.services.core.di

import La.I

import com.unity3d.ads.core.domain.AndroidRefresh
import com.unity3d.ads.core.domain.GetAdDataRefreshRequest
import com.unity3d.ads.core.domain.GetRequestPolicy
import com.unity3d.ads.core.domain.Refresh
import com.unity3d.ads.gatewayclient.GatewayClient

import kotlin.jvm.functions.Function0

internal class ServiceProviderInitializeClosure1x74(private val registry: ServicesRegistry) :
    Function0<Refresh> {
    override fun invoke(): Refresh {
        return AndroidRefresh(
            registry.resolveService(ServiceKey("default_dispatcher", I::class)),
            registry.resolveService(ServiceKey("", GetAdDataRefreshRequest::class)),
            registry.resolveService(ServiceKey("ad_req", GetRequestPolicy::class)),
            registry.resolveService(ServiceKey("", GatewayClient::class))
        )
    }
}
