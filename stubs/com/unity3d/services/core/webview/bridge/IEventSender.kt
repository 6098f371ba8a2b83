// Stand-in for the ad SDK's web view event sender type that its service closures resolve.
package com.unity3d.services.core.webview.bridge

interface IEventSender
