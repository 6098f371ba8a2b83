/*
 * Stateless provider that creates a new VolumeChangeContentObserver each time VolumeChange is
 * requested, with no registry lookups.
 */
package com.unity3d.services.core.di

import com.unity3d.services.core.device.VolumeChange
import com.unity3d.services.core.device.VolumeChangeContentObserver

internal object ServiceProviderInitializeClosure1x140 : () -> VolumeChange {
    override fun invoke(): VolumeChange = VolumeChangeContentObserver()
}
