// Stand-in for the ad SDK's attribution service: it holds the services it is given.
package com.unity3d.ads.core.domain.attribution

import android.content.Context
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.services.core.domain.ISDKDispatchers

class AndroidAttribution(val context: Context, val dispatchers: ISDKDispatchers, val sessionRepository: SessionRepository)
