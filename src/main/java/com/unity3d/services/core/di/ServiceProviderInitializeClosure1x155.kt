/*
 * Registry-free singleton whose every invoke constructs a new ConfigurationReader with no
 * arguments.
 */
package com.unity3d.services.core.di

import com.unity3d.services.core.configuration.ConfigurationReader

internal object ServiceProviderInitializeClosure1x155 : () -> ConfigurationReader {
    override fun invoke(): ConfigurationReader {
        return ConfigurationReader()
            
    }
}
