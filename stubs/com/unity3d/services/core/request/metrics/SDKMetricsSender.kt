// Stand-in for the ad SDK's metrics sender type that its service closures resolve.
package com.unity3d.services.core.request.metrics

interface SDKMetricsSender
