/*
 * Builds the Show service on demand from three registry lookups: the ad repository, the game
 * server id reader and the diagnostic event sender, combined in an AndroidShow.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.configuration.GameServerIdReader
import com.unity3d.ads.core.data.repository.AdRepository
import com.unity3d.ads.core.domain.AndroidShow
import com.unity3d.ads.core.domain.SendDiagnosticEvent
import com.unity3d.ads.core.domain.Show

import kotlin.jvm.functions.Function0

internal class ServiceProviderInitializeClosure1x77(private val registry: ServicesRegistry) :
    Function0<Show> {
    override fun invoke(): Show {
        // Dependencies are looked up when invoke runs, not when this factory is created, so they
        // need to be registered only before the first invoke.
        return AndroidShow(
            registry.resolveService(ServiceKey("", AdRepository::class)),
            registry.resolveService(ServiceKey("", GameServerIdReader::class)),
            registry.resolveService(ServiceKey("", SendDiagnosticEvent::class))
        )
    }
}
