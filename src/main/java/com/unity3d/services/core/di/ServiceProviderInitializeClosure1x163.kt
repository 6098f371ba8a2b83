/*
 * Produces the GetAdPlayer binding as a CommonGetAdPlayer fed by seven registry lookups: device
 * info, session, the ad viewer request executor, diagnostics, the "default_dispatcher" I, the
 * AdPlayerScope entry and the open measurement repository.
 */
package com.unity3d.services.core.di

import La.I
import La.M_2
import com.unity3d.ads.adplayer.AdPlayerScope
import com.unity3d.ads.core.data.repository.DeviceInfoRepository
import com.unity3d.ads.core.data.repository.OpenMeasurementRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.CommonGetAdPlayer
import com.unity3d.ads.core.domain.ExecuteAdViewerRequest
import com.unity3d.ads.core.domain.GetAdPlayer
import com.unity3d.ads.core.domain.SendDiagnosticEvent

internal class ServiceProviderInitializeClosure1x163(
    private val registry: ServicesRegistry
) : () -> GetAdPlayer {
    override fun invoke(): GetAdPlayer {
        // The value under the AdPlayerScope key is cast to M_2 rather than AdPlayerScope, so the
        // instance registered there must also be an M_2 or the cast throws ClassCastException;
        // AdPlayerScope itself is the type ServiceProviderInitializeClosure1x157 builds.
        return CommonGetAdPlayer(
                
                registry.resolveService(ServiceKey("", DeviceInfoRepository::class)) as DeviceInfoRepository,
                registry.resolveService(ServiceKey("", SessionRepository::class)) as SessionRepository,
                registry.resolveService(ServiceKey("", ExecuteAdViewerRequest::class)) as ExecuteAdViewerRequest,
                registry.resolveService(ServiceKey("", SendDiagnosticEvent::class)) as SendDiagnosticEvent,
                registry.resolveService(ServiceKey("default_dispatcher", I::class)) as I,
                registry.resolveService(ServiceKey("", AdPlayerScope::class)) as M_2,
                registry.resolveService(ServiceKey("", OpenMeasurementRepository::class)) as OpenMeasurementRepository
            )
    }
}
