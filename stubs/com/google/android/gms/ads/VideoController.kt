// Stand-in for the mobile ads SDK's video controller of a native ad's media content.
package com.google.android.gms.ads

class VideoController
