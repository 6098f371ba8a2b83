/*
 * Builds BuildHeaderBiddingToken on demand, the factory here with the most dependencies. When
 * invoke runs, it resolves nine dependencies from the registry and passes them in order to
 * AndroidBuildHeaderBiddingToken. Its inputs are id and client info helpers, shared timestamps, a
 * limited session token, initialization data, and the device, session, campaign and TCF
 * repositories.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.CampaignRepository
import com.unity3d.ads.core.data.repository.DeviceInfoRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.data.repository.TcfRepository
import com.unity3d.ads.core.domain.AndroidBuildHeaderBiddingToken
import com.unity3d.ads.core.domain.BuildHeaderBiddingToken
import com.unity3d.ads.core.domain.GetByteStringId
import com.unity3d.ads.core.domain.GetClientInfo
import com.unity3d.ads.core.domain.GetInitializationData
import com.unity3d.ads.core.domain.GetLimitedSessionToken
import com.unity3d.ads.core.domain.GetSharedDataTimestamps

import kotlin.jvm.functions.Function0

internal class ServiceProviderInitializeClosure1x82(private val registry: ServicesRegistry) :
    Function0<BuildHeaderBiddingToken> {
    override fun invoke(): BuildHeaderBiddingToken {
        // Arguments are evaluated left to right and must match AndroidBuildHeaderBiddingToken's
        // parameter order. GetInitializationData is the type that
        // ServiceProviderInitializeClosure1x83 returns, and that factory in turn needs
        // GetInitializationRequestPayload, so this whole chain must be registered before this
        // runs.
        return AndroidBuildHeaderBiddingToken(
            registry.resolveService(ServiceKey("", GetByteStringId::class)),
            registry.resolveService(ServiceKey("", GetClientInfo::class)),
            registry.resolveService(ServiceKey("", GetSharedDataTimestamps::class)),
            registry.resolveService(ServiceKey("", GetLimitedSessionToken::class)),
            registry.resolveService(ServiceKey("", GetInitializationData::class)),
            registry.resolveService(ServiceKey("", DeviceInfoRepository::class)),
            registry.resolveService(ServiceKey("", SessionRepository::class)),
            registry.resolveService(ServiceKey("", CampaignRepository::class)),
            registry.resolveService(ServiceKey("", TcfRepository::class)),
        )
    }
}
