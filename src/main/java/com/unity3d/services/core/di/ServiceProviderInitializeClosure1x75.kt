/*
 * Builds the SendDiagnosticEvent service on demand by pairing the registry's
 * DiagnosticEventRepository with its GetDiagnosticEventRequest inside an
 * AndroidSendDiagnosticEvent.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.DiagnosticEventRepository
import com.unity3d.ads.core.domain.AndroidSendDiagnosticEvent
import com.unity3d.ads.core.domain.SendDiagnosticEvent
import com.unity3d.ads.core.domain.events.GetDiagnosticEventRequest

import kotlin.jvm.functions.Function0

internal class ServiceProviderInitializeClosure1x75(private val registry: ServicesRegistry) :
    Function0<SendDiagnosticEvent> {
    override fun invoke(): SendDiagnosticEvent {
        // The Show, CacheFile, ClearCache, GetIsFileCache and SendWebViewClientErrorDiagnostics
        // factories all resolve SendDiagnosticEvent, the type this factory returns.
        return AndroidSendDiagnosticEvent(
            registry.resolveService(ServiceKey("", DiagnosticEventRepository::class)),
            registry.resolveService(ServiceKey("", GetDiagnosticEventRequest::class))
        )
    }
}
