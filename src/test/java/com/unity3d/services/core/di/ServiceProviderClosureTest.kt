/*
 * Checks that one registry closure builds a CommonGetAdPlayer whose dependencies are exactly the
 * instances held in a ServicesRegistry. Each dependency is an empty anonymous object, so
 * assertSame proves that the closure fetched that very instance from the registry.
 */
package com.unity3d.services.core.di

import La.I
import com.unity3d.ads.adplayer.AdPlayerScope
import com.unity3d.ads.core.data.repository.DeviceInfoRepository
import com.unity3d.ads.core.data.repository.OpenMeasurementRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.CommonGetAdPlayer
import com.unity3d.ads.core.domain.ExecuteAdViewerRequest
import com.unity3d.ads.core.domain.SendDiagnosticEvent
import org.junit.Assert.assertSame
import org.junit.Test

class ServiceProviderClosureTest {
    @Test
    fun closureBuildsItsServiceFromTheRegistry() {
        val deviceInfo = object : DeviceInfoRepository {}
        val session = object : SessionRepository {}
        val executeRequest = object : ExecuteAdViewerRequest {}
        val sendEvent = object : SendDiagnosticEvent {}
        val defaultDispatcher = object : I {}
        val otherDispatcher = object : I {}
        val scope = AdPlayerScope(defaultDispatcher)
        val openMeasurement = object : OpenMeasurementRepository {}
        // Entries are keyed by name and class together, so one class can hold several services.
        val registry = ServicesRegistry(
            mapOf(
                ServiceKey("", DeviceInfoRepository::class) to deviceInfo,
                ServiceKey("", SessionRepository::class) to session,
                ServiceKey("", ExecuteAdViewerRequest::class) to executeRequest,
                ServiceKey("", SendDiagnosticEvent::class) to sendEvent,
                ServiceKey("default_dispatcher", I::class) to defaultDispatcher,
                ServiceKey("io_dispatcher", I::class) to otherDispatcher,
                ServiceKey("", AdPlayerScope::class) to scope,
                ServiceKey("", OpenMeasurementRepository::class) to openMeasurement,
            )
        )

        // invoke returns an untyped value, so the cast itself checks that this closure produces a
        // CommonGetAdPlayer.
        val player = ServiceProviderInitializeClosure1x163(registry).invoke() as CommonGetAdPlayer

        assertSame(deviceInfo, player.deviceInfoRepository)
        assertSame(session, player.sessionRepository)
        assertSame(executeRequest, player.executeAdViewerRequest)
        assertSame(sendEvent, player.sendDiagnosticEvent)
        // Guards the name lookup: if the dispatcher keys were swapped, the player would get
        // otherDispatcher and this assertion would fail.
        assertSame(defaultDispatcher, player.defaultDispatcher)
        assertSame(scope, player.adPlayerScope)
        assertSame(openMeasurement, player.openMeasurementRepository)
    }
}
