/*
 * Builds SendWebViewClientErrorDiagnostics on demand by wrapping the registry's
 * SendDiagnosticEvent in an AndroidSendWebViewClientErrorDiagnostics.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.AndroidSendWebViewClientErrorDiagnostics
import com.unity3d.ads.core.domain.SendDiagnosticEvent
import com.unity3d.ads.core.domain.SendWebViewClientErrorDiagnostics

import kotlin.jvm.functions.Function0

internal class ServiceProviderInitializeClosure1x76(private val registry: ServicesRegistry) :
    Function0<SendWebViewClientErrorDiagnostics> {
    override fun invoke(): SendWebViewClientErrorDiagnostics {
        // SendDiagnosticEvent is the type that ServiceProviderInitializeClosure1x75 returns, so it
        // must be resolvable by the time this runs.
        return AndroidSendWebViewClientErrorDiagnostics(
            registry.resolveService(ServiceKey("", SendDiagnosticEvent::class))
        )
    }
}
