// Stand-in for the ad SDK's data sources that its service closures return or resolve.
package com.unity3d.ads.core.data.datasource

interface ByteStringDataSource

interface LifecycleDataSource
