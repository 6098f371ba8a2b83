// Stand-in for the ad SDK's coroutine error handler: the built one holds the services it is given.
package com.unity3d.services

import La.I
import La.J_2
import com.unity3d.ads.core.configuration.AlternativeFlowReader
import com.unity3d.ads.core.domain.SendDiagnosticEvent
import com.unity3d.services.core.request.metrics.SDKMetricsSender

class SDKErrorHandler(
    val ioDispatcher: I,
    val alternativeFlowReader: AlternativeFlowReader,
    val sendDiagnosticEvent: SendDiagnosticEvent,
    val sdkMetricsSender: SDKMetricsSender,
) : J_2
