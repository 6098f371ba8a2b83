// Stand-in for the ad SDK's service registry: it hands the service closures the services it holds.
package com.unity3d.services.core.di

class ServicesRegistry(private val services: Map<ServiceKey, Any>) {
    @Suppress("UNCHECKED_CAST")
    fun <T> resolveService(key: ServiceKey): T =
        (services[key] ?: throw IllegalStateException("No service registered for $key")) as T
}
