// Stand-in for the ad SDK's store monitor types: each built one holds the services it is given.
package com.unity3d.services.store

import com.unity3d.services.core.webview.bridge.IEventSender
import com.unity3d.services.store.core.StoreExceptionHandler

class StoreMonitor(val storeExceptionHandler: StoreExceptionHandler)

class StoreWebViewEventSender(val eventSender: IEventSender)
