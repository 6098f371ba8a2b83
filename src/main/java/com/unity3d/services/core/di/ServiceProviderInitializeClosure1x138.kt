/*
 * Builds an SDKErrorHandler and hands it out as the imported J_2 type. It combines a service
 * registered under the "io_dispatcher" key name with the alternative-flow reader, the diagnostic
 * sender and the metrics sender.
 */
package com.unity3d.services.core.di

import La.I
import La.J_2

import com.unity3d.ads.core.configuration.AlternativeFlowReader
import com.unity3d.ads.core.domain.SendDiagnosticEvent
import com.unity3d.services.SDKErrorHandler
import com.unity3d.services.core.request.metrics.SDKMetricsSender

internal class ServiceProviderInitializeClosure1x138(
    private val registry: ServicesRegistry
) : () -> J_2 {
    /**
     * The ioDispatcher argument is keyed by "io_dispatcher" as well as by its class, unlike the
     * three lookups after it.
     */
    override fun invoke(): J_2 = SDKErrorHandler(
        ioDispatcher = registry.resolveService(ServiceKey("io_dispatcher", I::class)),
        alternativeFlowReader = registry.resolveService(ServiceKey("", AlternativeFlowReader::class)),
        sendDiagnosticEvent = registry.resolveService(ServiceKey("", SendDiagnosticEvent::class)),
        sdkMetricsSender = registry.resolveService(ServiceKey("", SDKMetricsSender::class))
    )
}
