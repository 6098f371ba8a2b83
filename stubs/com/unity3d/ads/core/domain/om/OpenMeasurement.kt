// Stand-in for the ad SDK's open measurement use cases: each built one holds the services it is given.
package com.unity3d.ads.core.domain.om

import android.content.Context
import com.unity3d.ads.core.data.repository.OpenMeasurementRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.SendDiagnosticEvent

interface IsOMActivated

interface InitializeOMSDK

class CommonIsOMActivated(val openMeasurementRepository: OpenMeasurementRepository) : IsOMActivated

class InitializeOMAndroidSDK(
    val context: Context,
    val sendDiagnosticEvent: SendDiagnosticEvent,
    val sessionRepository: SessionRepository,
    val openMeasurementRepository: OpenMeasurementRepository,
) : InitializeOMSDK
