/*
 * Builds GetHeaderBiddingToken on demand by wrapping the registry's BuildHeaderBiddingToken in a
 * CommonGetHeaderBiddingToken.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.BuildHeaderBiddingToken
import com.unity3d.ads.core.domain.CommonGetHeaderBiddingToken
import com.unity3d.ads.core.domain.GetHeaderBiddingToken

import kotlin.jvm.functions.Function0

internal class ServiceProviderInitializeClosure1x81(private val registry: ServicesRegistry) :
    Function0<GetHeaderBiddingToken> {
    override fun invoke(): GetHeaderBiddingToken {
        // BuildHeaderBiddingToken is the type that ServiceProviderInitializeClosure1x82 returns.
        return CommonGetHeaderBiddingToken(
            registry.resolveService(ServiceKey("", BuildHeaderBiddingToken::class))
        )
    }
}
