/*
 * Assembles an AndroidAttribution from three registry lookups: a Context, the ISDKDispatchers and
 * the SessionRepository.
 */
package com.unity3d.services.core.di

import android.content.Context
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.attribution.AndroidAttribution
import com.unity3d.services.core.domain.ISDKDispatchers

internal class ServiceProviderInitializeClosure1x156(
    private val registry: ServicesRegistry
) : () -> AndroidAttribution {
    override fun invoke(): AndroidAttribution {
        // Arguments are evaluated left to right, so if the Context lookup or its cast throws, the
        // dispatchers and session repository are never requested.
        return AndroidAttribution(
                
                registry.resolveService(ServiceKey("", Context::class)) as Context,
                registry.resolveService(ServiceKey("", ISDKDispatchers::class)) as ISDKDispatchers,
                registry.resolveService(ServiceKey("", SessionRepository::class)) as SessionRepository
            )
    }
}
