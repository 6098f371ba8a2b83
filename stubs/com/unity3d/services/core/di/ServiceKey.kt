// Stand-in for the ad SDK's service key: a service is registered under its name and class.
package com.unity3d.services.core.di

import kotlin.reflect.KClass

data class ServiceKey(val named: String, val instanceClass: KClass<*>)
