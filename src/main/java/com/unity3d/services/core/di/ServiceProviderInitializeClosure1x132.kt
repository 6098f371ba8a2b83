/*
 * Supplies the InitializeOMSDK dependency as an Android-backed implementation. Each time it is
 * invoked, it pulls the Context, the diagnostic sender, and the session and open-measurement
 * repositories from the registry.
 */
package com.unity3d.services.core.di

import android.content.Context

import com.unity3d.ads.core.data.repository.OpenMeasurementRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.SendDiagnosticEvent
import com.unity3d.ads.core.domain.om.InitializeOMAndroidSDK
import com.unity3d.ads.core.domain.om.InitializeOMSDK

internal class ServiceProviderInitializeClosure1x132(
    private val registry: ServicesRegistry
) : () -> InitializeOMSDK {

    /**
     * Each call constructs a new InitializeOMAndroidSDK from the four services, which are resolved
     * in the order the arguments are written.
     */
    override fun invoke(): InitializeOMSDK = InitializeOMAndroidSDK(
        context = registry.resolveService(ServiceKey("", Context::class)),
        sendDiagnosticEvent = registry.resolveService(ServiceKey("", SendDiagnosticEvent::class)),
        sessionRepository = registry.resolveService(ServiceKey("", SessionRepository::class)),
        openMeasurementRepository = registry.resolveService(ServiceKey("", OpenMeasurementRepository::class)),
    )
}
